/*
 * Inflates the Template6 card layout once and rebinds it for each template: a header, up to twelve
 * image frames with optional overlays, and a footer. The constructor gathers the image frames
 * found in the layout into a list of cells. onBindView configures the shared ViewHelper, sets up
 * the divider and header, hands the cell array and the template's image iterator to the inherited
 * amortizeBinding, then sets up the footer and the card-level action. setUpItem binds one image to
 * a cell by its list index, and onViewRecycled clears the helper before the view is reused.
 */
package com.amazon.firecard.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.Template6;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firecard.view.download.DownloadDataProvider;
import com.amazon.firecard.view.images.ImageLoader;
import com.amazon.firecard.view.images.ItemSizes;
import com.amazon.firecard.view.metrics.ReportableSnapshot;
import com.amazon.firecard.view.text.TextColorProvider;
import com.amazon.firecard.view.utils.ViewHelper;
import com.amazon.firecard.view.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * CardView to display a Template6.
 *
 * <p>Layout:
 * ---------------------------
 * |      Header Text        |
 * |-------------------------|
 * |    Images Holder Frame  |
 * |-------------------------|
 * |      Footer Text        |
 * ---------------------------
 */
final class Template6ViewBuilder extends ViewBuilder {
    private static final String TAG = FireLog.getTag(Template6ViewBuilder.class);

    /**
     * Cover frame ids for the twelve image slots; slot i pairs with overlayResourceIds[i], so both
     * arrays must keep the same length and order.
     */
    private final int[] imageResourceIds = new int[]{
            R.id.b5_image_1,
            R.id.b5_image_2,
            R.id.b5_image_3,
            R.id.b5_image_4,
            R.id.b5_image_5,
            R.id.b5_image_6,
            R.id.b5_image_7,
            R.id.b5_image_8,
            R.id.b5_image_9,
            R.id.b5_image_10,
            R.id.b5_image_11,
            R.id.b5_image_12};

    // -1 marks image slots that have no overlay view.
    private final int[] overlayResourceIds = new int[]{
            R.id.b5_overlay_1,
            -1,
            R.id.b5_overlay_3,
            -1,
            R.id.b5_overlay_5,
            R.id.b5_overlay_6,
            R.id.b5_overlay_7,
            R.id.b5_overlay_8,
            R.id.b5_overlay_9,
            -1,
            R.id.b5_overlay_11,
            -1};

    /**
     * One image slot: its cover frame, plus an overlay view that stays null for slots without one.
     * Visibility is set on both together, so an overlay is never shown over a hidden cover.
     */
    private static class ImageCell {
        CoverHolderFrame coverView;
        View overlay;

        void setVisible(boolean visible) {
            ViewUtils.setViewVisibility(visible, coverView, overlay);
        }

        /**
         * A cell counts only if its cover frame exists in the inflated layout; a missing overlay
         * does not disqualify it.
         */
        boolean valid() {
            return coverView != null;
        }
    }

    private final View root;
    private final View divider;
    private final TextView header;
    /**
     * Only the cells whose cover frame was found, kept in slot order, so list positions close up
     * over gaps: if b5_image_3 were absent, images.get(2) would hold slot 4.
     */
    private final List<ImageCell> images;
    private final TextView footer;

    /**
     * Shared across binds; it is configured per template in onBindView and cleared in
     * onViewRecycled.
     */
    private ViewHelper helper;

    Template6ViewBuilder(final ViewGroup parent) {
        images = new ArrayList<>(imageResourceIds.length);
        helper = new ViewHelper(TAG);

        root = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.template_6, parent, false);
        divider = root.findViewById(R.id.top_divider);
        header = (TextView) root.findViewById(R.id.header);
        footer = (TextView) root.findViewById(R.id.footer);

        for (int i = 0; i < imageResourceIds.length; i += 1) {
            ImageCell cell = new ImageCell();
            cell.coverView =
                    (CoverHolderFrame) root.findViewById(imageResourceIds[i]);
            // For the -1 entries findViewById finds no view, which leaves the overlay null.
            cell.overlay = root.findViewById(overlayResourceIds[i]);
            if (cell.valid()) {
                images.add(cell);
            }
        }
    }

    @Override
    public View getView() {
        return root;
    }

    @Override
    public void onBindView(final Template t,
                           final ImageLoader imgLoader,
                           final TextColorProvider ctp,
                           final TextColorProvider subCtp,
                           final ActionExecutor executor,
                           final DownloadDataProvider downloadDataProvider,
                           final ActivityBadgeCountProvider activityBadgeCountProvider,
                           final String tag,
                           final boolean compactUi,
                           final String redirectId,
                           final boolean a11y,
                           final ReportableSnapshot snapshot) {
        // A null template is reported through warnOrDie, and the views keep whatever they showed
        // before.
        if (t == null) {
            RuntimeUtils.warnOrDie(TAG, "Null template, cannot build View");
            return;
        }
        // Any other template type makes this cast throw ClassCastException.
        Template6 template = (Template6) t;

        int frameCount = images.size();

        // The accessibility count is the smaller of available frames and template items: with 12
        // frames and 5 items it is 5, and with 20 items it is 12. The helper is prepared before
        // any of the setUp calls below use it.
        helper.withTemplate(template)
                .withImageLoader(imgLoader)
                .withTextColorProvider(ctp)
                .withSubTextColorProvider(subCtp)
                .withActionExecutor(executor)
                .withAccessibilityInfo(template.getHeader(),
                        Math.min(frameCount, template.getItemCount()), a11y)
                .withSnapshot(snapshot)
                .prepare();

        helper.setUpTopDivider(divider);
        helper.setUpTitle(header, template.getHeader());

        // Hands the cells to the base class along with an iterator over the template's images;
        // setUpItem, overridden below, binds a single cell by index.
        amortizeBinding(root, images.toArray(), template.getImages().iterator(),
                downloadDataProvider, activityBadgeCountProvider, tag, compactUi, redirectId,
                snapshot);

        helper.setUpFooter(footer, template.getFooter());

        helper.setUpTemplateAction(root);
    }

    @Override
    protected void setUpItem(final int index,
                             final ImageItem item,
                             final DownloadDataProvider downloadDataProvider,
                             final ActivityBadgeCountProvider activityBadgeCountProvider,
                             final String tag,
                             final String redirectId,
                             final ReportableSnapshot snapshot) {
        // index is a position in the closed-up cell list; an index at or past images.size() throws
        // IndexOutOfBoundsException.
        ImageCell item_cell = images.get(index);

        helper.setUpThumbnailImage(item_cell.coverView, item, ItemSizes.SizeType.LARGE,
                downloadDataProvider, activityBadgeCountProvider, tag, redirectId);

        // A null item hides the cover and its overlay, and a non-null item shows both again,
        // undoing a hide left by an earlier bind.
        item_cell.setVisible(item != null);
    }

    /**
     * Reset the view and code state to enable it to be in a tabula rasa state for its next use.
     */
    @Override
    protected void onViewRecycled() {
        // Only the helper's state is cleared; the inflated views and the cell list are kept for
        // the next bind.
        helper.reset();
    }
}
