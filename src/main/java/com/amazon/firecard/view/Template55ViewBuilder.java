/*
 * Binds a single-item card: three text lines, one large cover image, a colored content panel with
 * rounded corners, and an optional cancel button. The constructor inflates template_55 and looks
 * up every view once. onBindView does all the binding in one pass after preparing the helper, so
 * setUpItem is left empty. The last step strips focus and click handling from the texts and image,
 * so the content view, which carries the template action, and the cancel button stay the
 * interactive targets. onViewRecycled resets the helper for the next bind.
 */
package com.amazon.firecard.view;

import amazon.fluid.widget.AbstractCoverStateContainer;

import android.graphics.Outline;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.TextView;

import com.amazon.firecard.action.Action;
import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.Template55;
import com.amazon.firecard.template.TextItem;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firecard.view.download.DownloadDataProvider;
import com.amazon.firecard.view.images.ImageLoader;
import com.amazon.firecard.view.images.ItemSizes;
import com.amazon.firecard.view.metrics.ReportableSnapshot;
import com.amazon.firecard.view.text.TextColorProvider;
import com.amazon.firecard.view.utils.ViewHelper;

/**
 * View builder for Template55. Template layout: {@link R.layout#template_55}.
 */
public class Template55ViewBuilder extends ViewBuilder {
    private static final String TAG = FireLog.getTag(Template55ViewBuilder.class);

    private final View root;

    private final View divider;
    private final ViewGroup contentView;
    private final TextView primaryText;
    private final TextView secondaryText;
    private final TextView tertiaryText;
    private final CoverHolderFrame image;
    private final View cancelButton;

    private final ViewHelper helper = new ViewHelper(TAG);

    public Template55ViewBuilder(ViewGroup rootView) {
        root = LayoutInflater.from(rootView.getContext()).inflate(R.layout.template_55, rootView, false);
        divider = root.findViewById(R.id.top_divider);
        contentView = (ViewGroup) root.findViewById(R.id.content_view);

        primaryText = (TextView) root.findViewById(R.id.primary_text);
        secondaryText = (TextView) root.findViewById(R.id.secondary_text);
        tertiaryText = (TextView) root.findViewById(R.id.tertiary_text);
        image = (CoverHolderFrame) root.findViewById(R.id.image);
        cancelButton = root.findViewById(R.id.cancel_button);
    }

    @Override
    public View getView() {
        return root;
    }

    @Override
    public void onBindView(Template template, ImageLoader imageLoader, TextColorProvider textColorProvider, TextColorProvider subTextColorProvider, ActionExecutor actionExecutor, DownloadDataProvider downloadDataProvider, ActivityBadgeCountProvider activityBadgeCountProvider, String packageName, boolean isInBuffer, String notificationId, boolean isTouchExplorationEnabled, ReportableSnapshot snapshot) {
        if (template == null) {
            RuntimeUtils.warnOrDie(TAG, "Null template, cannot build View");
            return;
        }

        Template55 template55 = (Template55) template;

        // No text color providers are given to the helper. textColorProvider is used only for the
        // divider below.
        helper.withTemplate(template55)
                .withImageLoader(imageLoader)
                .withActionExecutor(actionExecutor)
                .withAccessibilityInfo(isTouchExplorationEnabled)
                .withSnapshot(snapshot)
                .prepare();

        // Tints the divider from the text color provider with the top_divider_alpha integer
        // resource.
        ViewHelper.setUpDivider(
                divider,
                textColorProvider,
                R.integer.top_divider_alpha);

        // Primary and secondary text must be present with at least one line each, since both are
        // read without null checks. Tertiary text is optional.
        TextItem primaryText = template55.getPrimaryText();
        TextItem secondaryText = template55.getSecondaryText();
        TextItem tertiaryText = template55.getTertiaryText();

        // The first tertiary line is shown in upper case, or nothing is shown when the template
        // has no tertiary text.
        String tertiaryTextString = tertiaryText != null ? tertiaryText.lines().get(0).toUpperCase() : null;

        helper.setText(this.primaryText, primaryText.lines().get(0), primaryText.getStyleSpans());
        helper.setText(this.secondaryText, secondaryText.lines().get(0), secondaryText.getStyleSpans());
        helper.setText(this.tertiaryText, tertiaryTextString, tertiaryText != null ? tertiaryText.getStyleSpans() : null);

        // The template must have at least one image. This same item is also passed with the cancel
        // action below.
        ImageItem imageItem = template55.getImages().get(0);
        helper.setUpThumbnailImage(
                image,
                imageItem,
                ItemSizes.SizeType.LARGE,
                downloadDataProvider,
                activityBadgeCountProvider,
                packageName,
                notificationId);
        // The cover itself is left unrounded, because the content panel's outline clips the
        // corners instead.
        image.getSmallCoverStateContainer().setCornerRoundingMode(AbstractCoverStateContainer.CornerRoundingMode.NONE);

        contentView.setBackgroundColor(template55.getBackgroundColor());
        // Uses the small cover corner radius, so the panel's corners match the covers drawn
        // elsewhere.
        final float cornerRadius = root.getContext().getResources().getDimension(R.dimen.f_cover_state_container_corner_radius_small);
        contentView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // Reads the panel's size each time the outline is requested, so the rounded
                // rectangle follows layout changes.
                outline.setRoundRect(0, 0, contentView.getWidth(), contentView.getHeight(), cornerRadius);
            }
        });
        // Clips the background color and the child views to the rounded outline.
        contentView.setClipToOutline(true);
        helper.setUpTemplateAction(contentView);

        Action cancelAction = template55.getCancelAction();
        if (cancelAction != null) {
            // Binds the cancel action to the button, passing the image item with it.
            helper.setUpClickAction(
                    cancelButton,
                    imageItem,
                    cancelAction);
            cancelButton.setVisibility(View.VISIBLE);
        } else {
            // Clears the listener when there is no cancel action, so a reused view does not keep
            // the previous item's handler.
            cancelButton.setOnClickListener(null);
            cancelButton.setVisibility(View.GONE);
        }

        // Runs last so its focus, click and accessibility settings replace any that the setup
        // calls above applied.
        removeChildrenFocus();
    }

    /**
     * Disables both the cover frame and its inner state container, since either could otherwise
     * take focus, clicks, long clicks or accessibility focus.
     */
    private void removeChildrenFocus() {
        primaryText.setFocusable(false);
        secondaryText.setFocusable(false);
        tertiaryText.setFocusable(false);
        image.setOnClickListener(null);
        image.setOnLongClickListener(null);
        image.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        image.setClickable(false);
        image.setLongClickable(false);
        image.setFocusable(false);
        image.setEnabled(false);

        image.getSmallCoverStateContainer().setOnClickListener(null);
        image.getSmallCoverStateContainer().setOnLongClickListener(null);
        image.getSmallCoverStateContainer().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        image.getSmallCoverStateContainer().setClickable(false);
        image.getSmallCoverStateContainer().setLongClickable(false);
        image.getSmallCoverStateContainer().setFocusable(false);
        image.getSmallCoverStateContainer().setEnabled(false);
    }

    @Override
    protected void onViewRecycled() {
        helper.reset();
    }

    @Override
    protected void setUpItem(int itemIndex, ImageItem item, DownloadDataProvider downloadDataProvider, ActivityBadgeCountProvider activityBadgeCountProvider, String packageName, String notificationId, ReportableSnapshot snapshot) {
        // We don't need this method as all relevant state is handled in onBindView
    }
}
