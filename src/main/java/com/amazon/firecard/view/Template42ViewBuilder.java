/*
 * Builds and binds the Template42 card of up to three video entries under a header pair and a
 * footer. Each entry is a LinearLayout holding an image, three text lines, a view count and a
 * duration. The constructor wraps each video layout it finds in a VideoViewContainer, packing them
 * to the front, and keeps a locale-aware number format. onBindView configures the ViewHelper,
 * checks and sets the header lines and the footer, then passes the containers and images to
 * amortizeBinding. setUpItem fills one container per cell with the formatted view count, the
 * duration text and the descriptive item.
 */
package com.amazon.firecard.view;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazon.firecard.template.DescriptiveImageItem;
import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.Template42;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firecard.view.download.DownloadDataProvider;
import com.amazon.firecard.view.images.ImageLoader;
import com.amazon.firecard.view.images.ItemSizes;
import com.amazon.firecard.view.metrics.ReportableSnapshot;
import com.amazon.firecard.view.text.TextColorProvider;
import com.amazon.firecard.view.utils.Duration;
import com.amazon.firecard.view.utils.ViewHelper;

import java.text.NumberFormat;
import java.util.List;

final class Template42ViewBuilder extends ViewBuilder {

    private static final String TAG = FireLog.getTag(Template42ViewBuilder.class);
    private final TextView header;
    private final TextView subHeader;

    private final TextView footer;
    private final View root;

    private final View divider;
    private final ViewHelper helper = new ViewHelper(TAG);
    private int itemViewCount;
    /**
     * Static and package-visible; its length of three also fixes the size of the container array.
     */
    static final int[] videoViewsResourceIds = new int[]{R.id.b20_video_view_1, R.id.b20_video_view_2, R.id.b20_video_view_3};
    /**
     * Filled in the order layouts are found, using itemViewCount as the index, so entries are
     * packed at the front and unused tail entries stay null. cellNumber in setUpItem indexes this
     * array.
     */
    private final VideoViewContainer[] videoViewContainers = new VideoViewContainer[videoViewsResourceIds.length];
    /**
     * Built once from the locale in the context's configuration, so view counts get that locale's
     * digit grouping; for example, 1234567 becomes "1,234,567" under a US English locale.
     */
    private final NumberFormat numberFormat;

    public Template42ViewBuilder(ViewGroup container) {
        root = LayoutInflater.from(container.getContext())
                .inflate(R.layout.template_42, container, false);
        this.divider = root.findViewById(R.id.top_divider);
        this.header = (TextView) root.findViewById(R.id.a11_header);
        this.subHeader = (TextView) root.findViewById(R.id.a11_sub_header);
        this.footer = (TextView) root.findViewById(R.id.footer);

        numberFormat = NumberFormat.getNumberInstance(container.getContext().getResources().getConfiguration().locale);

        for (int i = 0; i < videoViewsResourceIds.length; i++) {
            // Each ID must resolve to a LinearLayout or the cast throws ClassCastException. A
            // missing ID is skipped and not counted.
            LinearLayout videoView = (LinearLayout) root.findViewById(videoViewsResourceIds[i]);
            if (videoView != null) {
                // Child views are looked up inside this one video layout, so the same child IDs
                // can repeat across all three entries.
                CoverHolderFrame videoImage = (CoverHolderFrame) videoView.findViewById(R.id.video_view_image);
                TextView primaryText = (TextView) videoView.findViewById(R.id.video_view_primary_text);
                TextView secondaryText = (TextView) videoView.findViewById(R.id.video_view_secondary_text);
                TextView tertiaryText = (TextView) videoView.findViewById(R.id.video_view_tertiary_text);
                TextView videoViewCount = (TextView) videoView.findViewById(R.id.video_view_number_of_views);
                TextView videoDuration = (TextView) videoView.findViewById(R.id.video_view_duration);
                // itemViewCount serves as both the packing index and the running count. For
                // example, if only layouts 1 and 3 exist, they land in slots 0 and 1 and the count
                // ends at 2.
                videoViewContainers[itemViewCount] = new VideoViewContainer(videoImage, primaryText, secondaryText, tertiaryText, videoViewCount, videoDuration);

                itemViewCount++;
            }

        }
    }

    @Override
    public View getView() {
        return root;
    }

    @Override
    public void onBindView(Template template, ImageLoader thumbnailLoader, TextColorProvider textColorProvider,
                           TextColorProvider subTextColorProvider, ActionExecutor actionExecutor,
                           DownloadDataProvider downloadDataProvider, ActivityBadgeCountProvider activityBadgeCountProvider,
                           String requestUUID, boolean amortize, String metricsMarketplace,
                           boolean accessibilityEnabled, ReportableSnapshot snapshot) {
        if (template == null) {
            RuntimeUtils.warnOrDie(TAG, "Null template, cannot build View");
            return;
        }

        // A template of any other subtype throws ClassCastException at this cast.
        Template42 template42 = (Template42) template;

        helper
                .withTemplate(template42)
                .withImageLoader(thumbnailLoader)
                .withTextColorProvider(textColorProvider)
                .withSubTextColorProvider(subTextColorProvider)
                .withActionExecutor(actionExecutor)
                .withAccessibilityInfo(template42.getHeader(),
                        Math.min(itemViewCount, template42.getItemCount()), accessibilityEnabled)
                .withSnapshot(snapshot)
                .prepare();
        helper.setUpTopDivider(divider);

        // getHeaderLines() is dereferenced directly, so it must not be null. A lines list that is
        // null or shorter than two entries is only logged, and binding goes on to setUpHeader
        // below.
        List<?> headerList = template42.getHeaderLines().lines();
        if (headerList == null || headerList.size() < 2) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                String size = headerList == null ? "null" : "undersized (" + headerList.size() + ")";
                FireLog.e(TAG, "Got a " + size + " header.");
            }
        }
        // Lines are read starting at index 1, with subHeader passed in the first text-view
        // position and header in the second.
        helper.setUpHeader(template42.getHeaderLines(), 1, subHeader, header);

        helper.setUpFooter(footer, template42.getFooter());
        // The footer is set before the items here, and the amortize flag is forwarded to the base
        // binding.
        amortizeBinding(root, videoViewContainers, template42.getImages().iterator(), downloadDataProvider,
                activityBadgeCountProvider, requestUUID, amortize, metricsMarketplace, snapshot);
        helper.setUpTemplateAction(root);
    }

    @Override
    protected void setUpItem(int cellNumber, ImageItem image, DownloadDataProvider downloadDataProvider,
                             ActivityBadgeCountProvider activityBadgeCountProvider, String requestUUID,
                             String metricsMarketplace, ReportableSnapshot snapshot) {
        // Each video item shows its view count and duration next to its descriptive text.
        DescriptiveImageItem descriptiveImageItem = (DescriptiveImageItem) image;
        // A null item yields null view-count and duration strings, which go to setText unchanged.
        // Otherwise the count is formatted with the locale number format and the duration is
        // converted through Duration's toString.
        String numberOfViewsString = descriptiveImageItem == null ? null : numberFormat.format(descriptiveImageItem.getNumberOfViews());
        String durationString = descriptiveImageItem == null ? null : new Duration(descriptiveImageItem.getDuration()).toString();

        // cellNumber must be below itemViewCount, because any higher container entry is null and
        // reading its fields throws NullPointerException.
        CoverHolderFrame videoImage = videoViewContainers[cellNumber].videoImage;
        TextView primaryText = videoViewContainers[cellNumber].primaryText;
        TextView secondaryText = videoViewContainers[cellNumber].secondaryText;
        TextView tertiaryText = videoViewContainers[cellNumber].tertiaryText;
        TextView viewCount = videoViewContainers[cellNumber].viewCount;
        TextView duration = videoViewContainers[cellNumber].duration;

        // The view count and duration are written first; the descriptive setup then fills the
        // image and the three text lines at LARGE size.
        helper.setText(viewCount, numberOfViewsString);
        helper.setText(duration, durationString);
        helper.setUpDescriptiveImageItem(videoImage, primaryText, secondaryText, tertiaryText, descriptiveImageItem, ItemSizes.SizeType.LARGE, downloadDataProvider,
                activityBadgeCountProvider, requestUUID, metricsMarketplace);
    }

    @Override
    protected void onViewRecycled() {
        // onBindView reconfigures the helper on each bind; this clears it when the view is
        // recycled.
        helper.reset();
    }
}
