/*
 * Declares the data a recommendation drawer shows, read by DrawerTemplateFactory.
 */
package com.amazon.firelauncher.reccardproducer.cards;

import com.amazon.firecard.template.ButtonItem;
import com.amazon.firecard.template.Description;
import com.amazon.firecard.template.OptionsMenu;
import com.amazon.firecard.template.RatingItem;
import com.amazon.firecard.template.TextItem;

import java.util.List;

/**
 * The buttons, options menu and rating may each be null, in which case the drawer template omits
 * them.
 */
public interface RecDrawerContents {

    Description getDescription();

    List<ButtonItem> getButtons();

    TextItem getFooter();

    OptionsMenu getOptionsMenu();

    RatingItem getRating();
}
