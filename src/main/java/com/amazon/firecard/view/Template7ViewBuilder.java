/*
 * Binds a Template7 card made of up to five image frames, a header, a footer and a title and
 * subtitle pair that belongs to the first image. onBindView rejects a null template or one without
 * images, then prepares the shared ViewHelper with the providers and accessibility info. It sets
 * the divider and header, hands the frames and an iterator over the images to amortizeBinding, and
 * only then sets the footer and the card-wide action. setUpItem fills one frame per index, making
 * the first frame large and the rest small, and reads the showText flag, which onBindView must set
 * before binding starts. onViewRecycled hands recycling to helper.reset().
 */
package com.amazon.firecard.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.firecard.template.DescriptiveImageItem;
import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.Template7;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firecard.view.download.DownloadDataProvider;
import com.amazon.firecard.view.images.ImageLoader;
import com.amazon.firecard.view.images.ItemSizes;
import com.amazon.firecard.view.metrics.ReportableSnapshot;
import com.amazon.firecard.view.text.TextColorProvider;
import com.amazon.firecard.view.utils.ViewHelper;

final class Template7ViewBuilder extends ViewBuilder {
    private static final String TAG = FireLog.getTag(Template7ViewBuilder.class);

    /**
     * Frame ids in display order; a position in this array is also the index setUpItem uses into
     * images, so position 0 is the large primary image.
     */
    private static final int[] IMAGE_RESOURCE_IDS = {
            R.id.template_7_img1,
            R.id.template_7_img2,
            R.id.template_7_img3,
            R.id.template_7_img4,
            R.id.template_7_img5
    };

    private final View root;
    private final View divider;
    /**
     * Sized to match the id array; an entry stays null if the inflated layout has no view with
     * that id.
     */
    private final CoverHolderFrame[] images = new CoverHolderFrame[IMAGE_RESOURCE_IDS.length];
    private final TextView header;
    private final TextView footer;
    private final TextView img1Title;
    private final TextView img1SubTitle;
    private final ViewHelper helper = new ViewHelper(TAG);

    /**
     * Number of frames actually found in the layout, counted once in the constructor; for example,
     * a layout holding only three of the five ids gives 3.
     */
    private int itemViewCount;
    /**
     * Recomputed on every bind and read later by setUpItem; true only when the template reports
     * exactly one item.
     */
    private boolean showText;

    public Template7ViewBuilder(final ViewGroup contentLayout) {
        final Context context = contentLayout.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        root = inflater.inflate(R.layout.template_7, contentLayout, false);
        divider = root.findViewById(R.id.top_divider);
        img1Title = (TextView) root.findViewById(R.id.template_7_primary_image_title);
        img1SubTitle = (TextView) root.findViewById(R.id.template_7_primary_image_subtitle);
        header = (TextView) root.findViewById(R.id.header);
        footer = (TextView) root.findViewById(R.id.footer);

        for (int i = 0; i < IMAGE_RESOURCE_IDS.length; i++) {
            images[i] = (CoverHolderFrame) root.findViewById(IMAGE_RESOURCE_IDS[i]);
            // Only non-null frames are counted, so itemViewCount never exceeds
            // IMAGE_RESOURCE_IDS.length.
            itemViewCount = images[i] == null ? itemViewCount : itemViewCount + 1;
        }
    }

    @Override
    public View getView() {
        return root;
    }

    @Override
    public void onBindView(
            final Template template,
            final ImageLoader imageLoader,
            final TextColorProvider textColorProvider,
            final TextColorProvider subTextColorProvider,
            final ActionExecutor actionExecutor,
            final DownloadDataProvider downloadDataProvider,
            final ActivityBadgeCountProvider activityBadgeCountProvider,
            final String sourceId,
            final boolean sourceVisible,
            final String childViewParentHeader,
            final boolean isRoot,
            final ReportableSnapshot reportableSnapshot) {
        if (template == null) {
            RuntimeUtils.warnOrDie(TAG, "Null template, cannot build View");
            return;
        }

        // A template that is not a Template7 throws ClassCastException here, because the cast
        // comes after the null check.
        Template7 aggregatedTemplate = (Template7) template;
        // A null list and an empty list are both rejected before the helper is prepared, so
        // nothing on the card is touched.
        if (aggregatedTemplate.getImages() == null || aggregatedTemplate.getImages().isEmpty()) {
            RuntimeUtils.warnOrDie(TAG, "No item data, cannot build View");
            return;
        }

        // The accessibility item count is capped at the frames available: 5 frames and 8 items
        // give 5, while 5 frames and 2 items give 2.
        helper.withTemplate(aggregatedTemplate)
                .withImageLoader(imageLoader)
                .withTextColorProvider(textColorProvider)
                .withSubTextColorProvider(subTextColorProvider)
                .withActionExecutor(actionExecutor)
                .withAccessibilityInfo(aggregatedTemplate.getHeader(),
                        Math.min(itemViewCount, aggregatedTemplate.getItemCount()), isRoot)
                .withSnapshot(reportableSnapshot).prepare();

        helper.setUpTopDivider(divider);
        helper.setUpTitle(header, aggregatedTemplate.getHeader());
        // With a single item the first frame also shows its title and subtitle; with an item count
        // of 3, showText is false and those texts are hidden.
        showText = aggregatedTemplate.getItemCount() == 1;

        // Every frame, including any null ones, is passed along with an iterator over the image
        // list; the header is already set at this point.
        amortizeBinding(
                root,
                images,
                aggregatedTemplate.getImages().iterator(),
                downloadDataProvider,
                activityBadgeCountProvider,
                sourceId,
                sourceVisible,
                childViewParentHeader,
                reportableSnapshot);

        // The footer and the card-wide action on root are set only after the items have been
        // handed off.
        helper.setUpFooter(footer, aggregatedTemplate.getFooter());
        helper.setUpTemplateAction(root);
    }

    @Override
    protected void setUpItem(int index,
                             ImageItem item,
                             DownloadDataProvider downloadDataProvider,
                             ActivityBadgeCountProvider activityBadgeCountProvider,
                             String sourceId,
                             String childViewParentHeader,
                             ReportableSnapshot reportableSnapshot) {
        // Only the first frame can carry text and uses the LARGE size; all other indexes get a
        // SMALL thumbnail.
        if (index == 0) {
            if (showText) {
                // When showText is set, the single item must be a DescriptiveImageItem, or the
                // cast throws ClassCastException.
                helper.setUpDescriptiveImageItem(
                        images[index],
                        img1Title,
                        img1SubTitle,
                        null,
                        (DescriptiveImageItem) item,
                        ItemSizes.SizeType.LARGE,
                        downloadDataProvider,
                        activityBadgeCountProvider,
                        sourceId,
                        childViewParentHeader);
            } else {
                // The title and subtitle are hidden explicitly, because the same views may have
                // been filled by an earlier single-item bind.
                img1Title.setVisibility(View.GONE);
                img1SubTitle.setVisibility(View.GONE);
                helper.setUpThumbnailImage(
                        images[index],
                        item,
                        ItemSizes.SizeType.LARGE,
                        downloadDataProvider,
                        activityBadgeCountProvider,
                        sourceId,
                        childViewParentHeader);
            }
        } else {
            // Secondary frames never show text and always use the SMALL size.
            helper.setUpThumbnailImage(
                    images[index],
                    item,
                    ItemSizes.SizeType.SMALL,
                    downloadDataProvider,
                    activityBadgeCountProvider,
                    sourceId,
                    childViewParentHeader);
        }
    }

    @Override
    protected void onViewRecycled() {
        helper.reset();
    }

}
