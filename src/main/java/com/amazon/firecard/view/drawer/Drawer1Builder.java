/*
 * Inflates the drawer_1 layout into a parent view and binds a DrawerTemplate1 to it: description
 * text, an optional rating row, up to two footer links, up to two action buttons and an optional
 * options-menu button. Click handlers go through ViewUtils to the ActionExecutor, together with
 * the gameplane template and primary item. Widgets the template leaves unfilled are set to GONE so
 * they take no space. Template entries beyond the two footer or two button widgets are reported
 * through warnOrDie and, if that returns, dropped.
 */
package com.amazon.firecard.view.drawer;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.amazon.firecard.template.ButtonItem;
import com.amazon.firecard.template.DrawerTemplate1;
import com.amazon.firecard.template.Item;
import com.amazon.firecard.template.OptionsMenu;
import com.amazon.firecard.template.RatingItem;
import com.amazon.firecard.template.SimpleDescription;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.TextItem;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.R;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firecard.view.text.TextColorProvider;
import com.amazon.firecard.view.utils.ViewUtils;

import java.util.Arrays;
import java.util.List;

public class Drawer1Builder extends DrawerViewBuilder {
    private static final String TAG = FireLog.getTag(Drawer1Builder.class);

    @Override
    public void inflateAndBindView(final ViewGroup parentView,
                                   final ActionExecutor actionExecutor,
                                   final Template drawerTemplate,
                                   final Item primaryItem,
                                   final Template gameplaneTemplate,
                                   final TextColorProvider primaryTextColorProvider,
                                   final TextColorProvider ratingTextColorProvider) {
        // Any other template type is reported and nothing is inflated, so parentView stays
        // unchanged when warnOrDie returns.
        if( ! (drawerTemplate instanceof DrawerTemplate1)){
            RuntimeUtils.warnOrDie(TAG, "Trying to create a drawer from a non-drawer template");
            return;
        }

        // The drawer is inflated with attachToRoot true, so it becomes parentView's last child;
        // the lookup below depends on nothing else being appended between those two steps.
        DrawerTemplate1 drawerTemplate1 = (DrawerTemplate1) drawerTemplate;

        // Inflate the drawer view into its parent view
        ParentalSupervisingInflater.from(parentView.getContext())
                .inflate(R.layout.drawer_1, parentView, true);

        // Obtain the inflated drawer view
        View drawerLayout = parentView.getChildAt(parentView.getChildCount() - 1);

        // The secondary text item is read without a null check, so getSecondaryText must return a
        // value here.
        TextItem item = drawerTemplate1.getDescription().getSecondaryText();
        TextView secondaryTextView = (TextView) drawerLayout.findViewById(R.id.secondary_text);
        // With an action, the secondary text becomes a clickable link, and setupTextViews is told
        // to skip it so the plain text does not overwrite the link; without one, setupTextViews
        // fills it as plain text.
        if(item.getPrimaryAction() != null) {
            secondaryTextView.setClickable(true);
            ViewUtils.setTextActionItem(secondaryTextView, item, primaryTextColorProvider);
            ViewUtils.setActionClickListener(secondaryTextView, item, gameplaneTemplate, primaryItem, actionExecutor);
            setupTextViews(drawerTemplate1, drawerLayout, primaryTextColorProvider, false);
        } else {
            setupTextViews(drawerTemplate1, drawerLayout, primaryTextColorProvider, true);
        }

        final RatingItem ratingItem = drawerTemplate1.getRatingItem();
        View ratingLayout = drawerLayout.findViewById(R.id.rating_layout);
        // A null rating item hides the whole rating row with GONE rather than showing empty count
        // and stars.
        if (ratingItem != null) {
            ratingLayout.setVisibility(View.VISIBLE);
            setupRatingBar(ratingItem, drawerLayout, ratingTextColorProvider);
        } else {
            ratingLayout.setVisibility(View.GONE);
        }

        // Assign footers
        List<TextView> footersWidgets = Arrays.asList(
                (TextView) drawerLayout.findViewById(R.id.footer_1),
                (TextView) drawerLayout.findViewById(R.id.footer_2));
        final int footerWidgetsSize = footersWidgets.size();

        final List<TextItem> footersTemplate = drawerTemplate1.getFooters();
        final int footersTemplateSize = footersTemplate.size();

        // Example: three footer items and two widgets trigger the warning; if it returns, footer_1
        // and footer_2 get the first two items and the third is ignored.
        if (footersTemplateSize > footerWidgetsSize) {
            RuntimeUtils.warnOrDie(TAG, "Trying to assign footer links to more footer text views than exist in a drawer layout");
        }

        int i = 0;
        // Bounding by the smaller size keeps both list lookups in range whichever list is longer.
        while (i < Math.min(footersTemplateSize, footerWidgetsSize)) {
            TextView footerWidget = footersWidgets.get(i);
            TextItem textItem = footersTemplate.get(i);

            // Assign a link to each view
            footerWidget.setVisibility(View.VISIBLE);
            ViewUtils.setTextActionItem(footerWidget, textItem, primaryTextColorProvider);
            ViewUtils.setActionClickListener(footerWidget, textItem, gameplaneTemplate, primaryItem, actionExecutor);
            i++;
        }

        // Hide any remaining text views (so empty space isn't taken up between them)
        while (i < footerWidgetsSize) {
            // i continues from where binding stopped, so one footer item binds footer_1 and hides
            // footer_2, and zero items hide both.
            footersWidgets.get(i).setVisibility(View.GONE);
            i++;
        }

        // Assign actions to buttons
        List<Button> buttonWidgets = Arrays.asList(
                (Button) drawerLayout.findViewById(R.id.button1),
                (Button) drawerLayout.findViewById(R.id.button2));
        int buttonWidgetsSize = buttonWidgets.size();

        final List<ButtonItem> buttonsTemplate = drawerTemplate1.getButtonItems();
        int buttonsTemplateSize = buttonsTemplate.size();

        if (buttonsTemplateSize > buttonWidgetsSize) {
            RuntimeUtils.warnOrDie(TAG, "Trying to assign actions to more buttons than exist in a drawer layout");
        }

        i = 0;
        // Buttons follow the same rule as footers: bind up to the smaller count, then hide the
        // widgets left over.
        while (i < Math.min(buttonsTemplateSize, buttonWidgetsSize)) {
            ButtonItem buttonTemplate = buttonsTemplate.get(i);
            Button buttonWidget = buttonWidgets.get(i);

            // Assign an action to each button
            ViewUtils.setActionClickListener(buttonWidget, buttonTemplate, gameplaneTemplate, primaryItem, actionExecutor);
            // setupButton makes the button visible, which matters because the layout widget may
            // start hidden.
            setupButton(buttonWidget, buttonTemplate);

            i++;
        }

        // Hide any remaining buttons (so empty space isn't taken up between them)
        while (i < buttonWidgetsSize) {
            buttonWidgets.get(i).setVisibility(View.GONE);
            i++;
        }

        // Add listeners to the options menu (if one exists)
        final OptionsMenu optionsMenu = drawerTemplate1.getOptionsMenu();
        final Button optionsMenuButton = (Button) drawerLayout.findViewById(R.id.options_menu);
        // The popup is built on each click from the menu's actions and anchored to this button;
        // with no menu the button is hidden.
        if (optionsMenu != null) {
            optionsMenuButton.setText(optionsMenu.getTitle());
            optionsMenuButton.setVisibility(View.VISIBLE);

            optionsMenuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ViewUtils.createPopupWindow(actionExecutor, optionsMenu.getActions(), primaryItem, gameplaneTemplate, optionsMenuButton);
                }
            });
        } else {
            optionsMenuButton.setVisibility(View.GONE);
        }
    }

    /**
     * Only the first line of each text item is shown. isSecondaryTextVisible false leaves the
     * secondary view untouched, keeping the link text set earlier.
     */
    private void setupTextViews(DrawerTemplate1 template, View drawerLayout, TextColorProvider primaryTextColorProvider, boolean isSecondaryTextVisible){
        // The cast throws ClassCastException if the description is not a SimpleDescription.
        SimpleDescription description = (SimpleDescription) template.getDescription();
        TextView primaryText = (TextView) drawerLayout
                .findViewById(R.id.primary_text);
        ViewUtils.setText(primaryText,
                description.getPrimaryText().lines().get(0),
                primaryTextColorProvider, null, false);

        TextView tertiaryText = (TextView) drawerLayout
                .findViewById(R.id.tertiary_text);
        ViewUtils.setText(tertiaryText,
                description.getTertiaryText().lines().get(0),
                primaryTextColorProvider, null, false);

        if(isSecondaryTextVisible) {
            TextView secondaryText = (TextView) drawerLayout
                    .findViewById(R.id.secondary_text);
            ViewUtils.setText(secondaryText,
                    description.getSecondaryText().lines().get(0),
                    primaryTextColorProvider, null, false);
        }
    }

    /**
     * The count is shown as a plain integer string, for example 1234 becomes "1234", and the bar
     * takes its value, step size and maximum from the same item.
     */
    private void setupRatingBar(RatingItem ratingItem, View drawerLayout, TextColorProvider ratingTextColorProvider){
        TextView ratingCount = (TextView) drawerLayout.findViewById(R.id.rating_count);
        ViewUtils.setText(ratingCount, Integer.toString(ratingItem.ratingCount()), ratingTextColorProvider, null, false);
        RatingBar ratingBar = (RatingBar) drawerLayout.findViewById(R.id.rating_bar);
        ratingBar.setRating(ratingItem.value());
        ratingBar.setStepSize(ratingItem.step());
        ratingBar.setMax(ratingItem.maxValue());
    }

    /**
     * The style string must exactly match a ButtonStyle constant name. For example, "ORANGE"
     * applies that style, while "orange" or "BLUE" makes valueOf throw, which is logged, and the
     * button keeps its default look.
     */
    private void setupButton(Button button, ButtonItem buttonItem){
        button.setVisibility(View.VISIBLE);
        // With no style the method sets the text and returns here.
        final String style = buttonItem.getButtonStyle();
        if(style == null){
            button.setText(buttonItem.getPrimaryAction().getDisplayText());
            return;
        }

        try {
            Enum.valueOf(ButtonStyle.class, style)
                    .applyStyle(button);
        } catch (IllegalArgumentException ex){
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "The requested button style: " + style + " does not exist.", ex);
            }
        }
        // The text is set after the try block, so an unknown style still leaves the button labeled
        // with its action's display text.
        button.setText(buttonItem.getPrimaryAction().getDisplayText());
    }
}
