package com.amazon.firecard.view;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.RatingItem;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.Template121;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firecard.view.download.DownloadDataProvider;
import com.amazon.firecard.view.images.ImageLoader;
import com.amazon.firecard.view.images.extractor.ImageDimensions;
import com.amazon.firecard.view.metrics.ReportableSnapshot;
import com.amazon.firecard.view.text.TextColorProvider;
import com.amazon.firecard.view.utils.ViewHelper;
import com.amazon.firecard.view.utils.ViewUtils;

/**
 * A ViewHolder that renders instances of a single type of {@link Template}
 */
public class Template121ViewBuilder extends ViewBuilder {

    private static final String TAG = FireLog.getTag(Template121ViewBuilder.class);

    private ViewHelper helper;

    private final View root;
    private final TextView primaryTextView;
    private final TextView secondaryTextView;
    private final CoverHolderFrame coverHolderFrame;
    private final ViewGroup textArea;
    private final RatingBar ratingBar;

    /**
     * Instantiates a new ViewHolder with a root view.
     * Note: all fine grain views are cached by default.
     *
     * @param parent The {@link ViewGroup}, in which the
     *               resulting View will be contained, from which we should take the {@link Context}.
     */
    public Template121ViewBuilder(ViewGroup parent) {
        helper = new ViewHelper(TAG);

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        root = inflater.inflate(R.layout.carousel_up_next_rec_item_old, parent, false);

        coverHolderFrame = (CoverHolderFrame) root.findViewById(R.id.item_holder);

        textArea = (ViewGroup) root.findViewById(R.id.text_area);
        primaryTextView = (TextView) root.findViewById(R.id.primary_text);
        secondaryTextView = (TextView) root.findViewById(R.id.secondary_text);
        ratingBar = (RatingBar) root.findViewById(R.id.rating_bar);
    }

    /**
     * Exposes the root view of this ViewHolder.
     *
     * @return The root View.
     */
    @Override
    public View getView() {
        return root;
    }

    /**
     * Renders and populates all Views in the ViewHolder with the data from the given {@link Template}.
     *
     * @param template                 The Template with the data to render in this ViewHolder.
     * @param imageLoader              The ImageLoader used to download and decode bitmaps.
     * @param primaryTextColorProvider The TextColorProvider for the primary text in the Template.
     * @param subTextColorProvider     The TextColorProvider for the sub text in the Template.
     * @param actionExecutor           The {@link ActionExecutor} for handling click actions in this View.
     * @param downloadDataProvider     The {@link DownloadDataProvider} for providing download statuses and progress of
     *                                 Fire App's managed downloads.
     * @param badgeCountProvider       The {@link ActivityBadgeCountProvider} for the items' badge counts.
     * @param containerName            The container name enclosing the rendered Template.
     * @param isFirstCard              true if this card is the first in the set.
     * @param impressionId             The impression ID assigned to this Template.
     * @param a11yEnabled              Boolean indicating whether accessibility is enabled or not.
     * @param reportableSnapshot       The snapshot the view reports to.
     */
    @Override
    public void onBindView(Template template, ImageLoader imageLoader, TextColorProvider primaryTextColorProvider,
                           TextColorProvider subTextColorProvider, ActionExecutor actionExecutor,
                           DownloadDataProvider downloadDataProvider, ActivityBadgeCountProvider badgeCountProvider,
                           String containerName, boolean isFirstCard, String impressionId, boolean a11yEnabled,
                           ReportableSnapshot reportableSnapshot) {
        if (template == null) {
            RuntimeUtils.warnOrDie(TAG, "Null template, cannot build View");
            return;
        }

        // Checking the type first lets a wrong template warn and return instead of failing the
        // cast below.
        if (!(template instanceof Template121)) {
            RuntimeUtils.warnOrDie(TAG, "Unsupported template, cannot build View");
            return;
        }

        final Template121 template121 = (Template121) template;

        ImageItem imageItem = template121.getImageItem();
        RatingItem ratingItem = template121.getRatingItem();
        String primaryText = template121.getPrimaryText();
        String secondaryText = template121.getSecondaryText();

        helper.withTemplate(template121)
                .withActionExecutor(actionExecutor)
                .withImageLoader(imageLoader)
                .withAccessibilityInfo(0, a11yEnabled)
                .withSnapshot(reportableSnapshot)
                .prepare();

        // The same dimension is passed for both sides, so the requested image is square.
        helper.setUpThumbnailImage(coverHolderFrame, imageItem, ViewHelper.ImageSize.LARGE,
                ImageDimensions.UP_NEXT_ITEM_IMAGE, ImageDimensions.UP_NEXT_ITEM_IMAGE,
                downloadDataProvider, badgeCountProvider, containerName, impressionId, 0);

        // Must run before the rating setup, because the rating bar's top margin depends on whether
        // any text is shown.
        boolean hasText = setUpTextArea(primaryText, secondaryText);

        // The container's current description is read and extended below, so the rating text is
        // appended to whatever the thumbnail setup left there.
        ViewGroup smallCoverStateContainer = coverHolderFrame.getSmallCoverStateContainer();

        // Both branches set visibility explicitly, so a recycled view never keeps the rating bar's
        // state from a previous bind.
        if (ratingItem == null) {
            ratingBar.setVisibility(View.GONE);
        } else {
            helper.setRatingBar(ratingBar, ratingItem.maxValue(), ratingItem.step(), ratingItem.value());
            smallCoverStateContainer.setContentDescription(root.getContext().getString(
                    R.string.up_next_rec_rating_content_description,
                    smallCoverStateContainer.getContentDescription(), ratingItem.value(), ratingItem.maxValue()));

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ratingBar.getLayoutParams();
            // With text, the bar sits right under it with no top margin. Without text, the
            // dimension resource sets the gap. Left, right and bottom margins are kept as they
            // are.
            int topMargin = hasText ? 0
                    : root.getContext().getResources().getDimensionPixelSize(R.dimen.up_next_rating_no_text_margin_top);
            params.setMargins(params.leftMargin, topMargin, params.rightMargin, params.bottomMargin);
            ratingBar.setLayoutParams(params);

            ratingBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Setup the dynamic text area.
     *
     * @param primaryText   The primary text.
     * @param secondaryText The secondary text.
     * @return true if the primary text is not empty.
     */
    private boolean setUpTextArea(String primaryText, String secondaryText) {
        // TextUtils.isEmpty treats null as empty. A missing primary text hides the whole area,
        // including any secondary text.
        if (TextUtils.isEmpty(primaryText)) {
            textArea.setVisibility(View.GONE);
            return false;
        } else {
            textArea.setVisibility(View.VISIBLE);
        }

        // With no secondary text, the primary text may wrap to two lines and is centered.
        // Otherwise it is held to one line and aligned to the bottom, above the secondary text.
        if (TextUtils.isEmpty(secondaryText)) {
            primaryTextView.setMaxLines(2);
            primaryTextView.setGravity(Gravity.CENTER);
        } else {
            primaryTextView.setMaxLines(1);
            primaryTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        }

        helper.setText(primaryTextView, primaryText);
        helper.setText(secondaryTextView, secondaryText);

        // These text views are kept out of accessibility, so they are not announced separately
        // from the item.
        ViewUtils.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO, primaryTextView);
        ViewUtils.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO, secondaryTextView);

        return true;
    }

    @Override
    protected void onViewRecycled() {
        helper.reset();
    }

    /**
     * Left empty because this builder binds its single item directly in onBindView.
     */
    @Override
    protected void setUpItem(int index, ImageItem imageItem, DownloadDataProvider downloadDataProvider,
                             ActivityBadgeCountProvider badgeCountProvider, String containerName,
                             String impressionId, ReportableSnapshot reportableSnapshot) {
    }
}
