/*
 * Builds card drawer templates from RecDrawerContents, with one enum constant per supported drawer
 * layout.
 */
package com.amazon.firelauncher.reccardproducer.cards;

import com.amazon.firecard.template.ButtonItem;
import com.amazon.firecard.template.DrawerTemplate1;
import com.amazon.firecard.template.OptionsMenu;
import com.amazon.firecard.template.RatingItem;
import com.amazon.firecard.template.Template;

import java.util.List;

public final class DrawerTemplateFactory {

    private DrawerTemplateFactory() {
    }

    /**
     * Each constant maps drawer contents to a template, so callers choose a layout by constant.
     */
    public enum RecDrawerTemplateType {
        DRAWER_TEMPLATE_1 {
            @Override
            public Template createTemplate(final RecDrawerContents drawerContents) throws Exception {
                // Description and footer are always passed; buttons, options menu and rating are
                // added only when present.
                final DrawerTemplate1.Builder builder =
                        new DrawerTemplate1.Builder(drawerContents.getDescription(), drawerContents.getFooter());
                // Buttons
                final List<ButtonItem> buttons = drawerContents.getButtons();
                final OptionsMenu optionsMenu = drawerContents.getOptionsMenu();
                final RatingItem ratingItem = drawerContents.getRating();

                // A null or empty button list leaves the builder without buttons.
                if (buttons != null && buttons.size() > 0) {
                    builder.withButtons(buttons);
                }

                // Options Menu
                if (optionsMenu != null) {
                    builder.withMoreOptions(optionsMenu);
                }

                // Set rating
                if (ratingItem != null) {
                    builder.withRatingItem(ratingItem);
                }
                // Errors from building propagate through the declared throws Exception.
                return builder.build();
            }
        };

        public abstract Template createTemplate(final RecDrawerContents drawerContents) throws Exception;
    }
}
