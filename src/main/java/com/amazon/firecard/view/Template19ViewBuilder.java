/*
 * Builds and binds the Template19 card view: a header, a top divider, a footer, and five image
 * slots grouped into three row views holding two, two and one cells. The constructor inflates the
 * layout and groups the found views into Row and Cell objects. It keeps only the cells whose cover
 * was found as bindableCells, in row order. onBindView configures the shared ViewHelper, binds the
 * divider and title, and passes bindableCells and an image iterator to the inherited
 * amortizeBinding; setUpItem binds one item into bindableCells[index]. onPostAmortization hides
 * rows left without a visible cover, and onViewRecycled resets the helper.
 */
package com.amazon.firecard.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.firecard.template.DescriptiveImageItem;
import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.Template19;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firecard.view.download.DownloadDataProvider;
import com.amazon.firecard.view.images.ImageLoader;
import com.amazon.firecard.view.images.ItemSizes;
import com.amazon.firecard.view.metrics.ReportableSnapshot;
import com.amazon.firecard.view.text.TextColorProvider;
import com.amazon.firecard.view.utils.ViewHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * FireCardView builder for template 19.
 */
public class Template19ViewBuilder extends ViewBuilder {
    /**
     * Log tag
     */
    private static final String TAG = FireLog.getTag(Template19ViewBuilder.class);

    /**
     * Resource IDs of images in a template
     */
    private static final int[] IMAGE_RESOURCE_IDS = new int[] {
        R.id.image_d_3_a_1,
        R.id.image_d_3_a_2,
        R.id.image_b_1_1,
        R.id.image_b_1_2,
        R.id.image_d_3_b
    };

    /**
     * Resource IDs of texts in a template
     */
    private static final int[][] TEXT_RESOURCE_IDS = new int[][] {
        new int[] {
            R.id.text_d_3_a_title,
            R.id.text_d_3_a_byline,
            R.id.text_d_3_a_description
        },
        new int[] {-1, -1, -1},
        new int[] {-1, -1, -1},
        new int[] {
            R.id.text_b_1_title,
            R.id.text_b_1_byline,
            R.id.text_b_1_description
        },
        new int[] {
            R.id.text_d_3_b_title,
            R.id.text_d_3_b_byline,
            R.id.text_d_3_b_description
        }
    };

    /**
     * Cells.
     */
    private final Cell[] bindableCells;

    /**
     * Rows.
     */
    private final Row[] rows;

    /**
     * Root of the view.
     */
    private final View root;

    /**
     * Top divider of the view.
     */
    private final View divider;

    /**
     * Header of the view.
     */
    private final TextView headerView;

    /**
     * Footer of the view.
     */
    private final TextView footerView;

    /**
     * Helper to assist prepares view for binding and perform actual binding.
     */
    private final ViewHelper helper = new ViewHelper(TAG);

    /**
     * A cell in the view.
     */
    private static class Cell {
        /**
         * Cover holder.
         */
        final CoverHolderFrame cover;

        /**
         * Descriptive text fields.
         */
        final TextView primary, secondary, tertiary;

        /**
         * Initializes Cell.
         *
         * @param cover Cover view
         * @param primary Descriptive text view 1
         * @param secondary Descriptive text view 2
         * @param tertiary Descriptive text view 3
         */
        Cell(final CoverHolderFrame cover, final TextView primary, final TextView secondary,
                final TextView tertiary) {
            // Any of the four views may be null when the layout lacks that id, and the predicates
            // below decide what the cell can do from which views are present.
            this.cover = cover;
            this.primary = primary;
            this.secondary = secondary;
            this.tertiary = tertiary;
        }

        /**
         * If this cell is bindable.
         *
         * @return True if bindable, false otherwise
         */
        boolean isBindable() {
            // we consider only the cover for deciding if the cell is bindable
            return cover != null;
        }

        /**
         * If this cell is descriptive.
         *
         * @return True if descriptive, false otherwise
         */
        boolean isDescriptive() {
            // we consider if any of the descriptive text fields is present for deciding if cell is
            // descriptive
            return primary != null || secondary != null || tertiary != null;
        }

        /**
         * If this cell is populated.
         *
         * @return True if populated, false otherwise
         */
        boolean isPopulated() {
            // A cell counts as populated only when its cover exists and is VISIBLE, so this
            // reflects whatever visibility the item binding left on the cover; a null cover is
            // never populated.
            return cover != null && cover.getVisibility() == View.VISIBLE;
        }
    }

    /**
     * Represents a row in the view.
     */
    private static class Row {
        /**
         * Row view.
         */
        final View view;

        /**
         * Cells in the row.
         */
        final Cell[] cells;

        /**
         * Initializes Row.
         *
         * @param view Row view
         * @param cells Cells in the row
         */
        Row(final View view, final Cell... cells) {
            this.view = view;
            // A null varargs array, from an explicit null argument, is replaced by an empty one so
            // that isPopulated can loop without a null check.
            this.cells = cells != null ? cells : new Cell[0];
        }

        /**
         * Determines if this row is populated.
         *
         * @return True if populated, false otherwise
         */
        boolean isPopulated() {
            // A row without a view is never populated, even if its cells have visible covers;
            // otherwise one populated cell is enough, e.g. the b_1 row with only its second cover
            // visible returns true.
            if (view != null) {
                for (int i = 0; i < cells.length; i++) {
                    if (cells[i].isPopulated()) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Set visibility of the row.
         *
         * @param visible Visibility
         */
        void setVisible(final boolean visible) {
            // Hidden rows use GONE rather than INVISIBLE so they take no layout space; a missing
            // row view makes this a no-op.
            if (view != null) {
                view.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Initializes Template19ViewBuilder.
     *
     * @param container Parent view group
     */
    public Template19ViewBuilder(final ViewGroup container) {
        // initialise root
        root = LayoutInflater.from(container.getContext())
            .inflate(R.layout.template_19, container, false);

        // find views
        divider = root.findViewById(R.id.top_divider);
        // findViewById returns null for ids absent from the inflated layout, and these views are
        // passed to the helper as found.
        headerView = root.findViewById(R.id.header);
        footerView = root.findViewById(R.id.footer);

        // initialise sub-templates
        rows = new Row[] {
            new Row(root.findViewById(R.id.sub_template_d_3_a),
                new Cell(
                    root.findViewById(IMAGE_RESOURCE_IDS[0]),
                    root.findViewById(TEXT_RESOURCE_IDS[0][0]),
                    root.findViewById(TEXT_RESOURCE_IDS[0][1]),
                    root.findViewById(TEXT_RESOURCE_IDS[0][2])
                ),
                new Cell(
                    root.findViewById(IMAGE_RESOURCE_IDS[1]),
                    root.findViewById(TEXT_RESOURCE_IDS[1][0]),
                    root.findViewById(TEXT_RESOURCE_IDS[1][1]),
                    root.findViewById(TEXT_RESOURCE_IDS[1][2])
                )
            ),
            new Row(root.findViewById(R.id.sub_template_b_1),
                new Cell(
                    root.findViewById(IMAGE_RESOURCE_IDS[2]),
                    root.findViewById(TEXT_RESOURCE_IDS[2][0]),
                    root.findViewById(TEXT_RESOURCE_IDS[2][1]),
                    root.findViewById(TEXT_RESOURCE_IDS[2][2])
                ),
                new Cell(
                    root.findViewById(IMAGE_RESOURCE_IDS[3]),
                    root.findViewById(TEXT_RESOURCE_IDS[3][0]),
                    root.findViewById(TEXT_RESOURCE_IDS[3][1]),
                    root.findViewById(TEXT_RESOURCE_IDS[3][2])
                )
            ),
            new Row(root.findViewById(R.id.sub_template_d_3_b),
                new Cell(
                    root.findViewById(IMAGE_RESOURCE_IDS[4]),
                    root.findViewById(TEXT_RESOURCE_IDS[4][0]),
                    root.findViewById(TEXT_RESOURCE_IDS[4][1]),
                    root.findViewById(TEXT_RESOURCE_IDS[4][2])
                )
            )
        };

        // get bindable cells
        final List<Cell> cells = new ArrayList<>();
        // Collects, in row order and then cell order, the cells whose cover was found. Slot
        // entries 1 and 2 use text id -1 (View.NO_ID), for which findViewById returns null, so
        // those cells are non-descriptive. A missing cover shifts later cells down, e.g. without
        // image_b_1_1 the array holds four cells and index 2 selects image_b_1_2's cell.
        for (int i = 0, len = rows.length; i < len; i++) {
            for (final Cell cell : rows[i].cells) {
                if (cell.isBindable()) {
                    cells.add(cell);
                }
            }
        }
        bindableCells = cells.toArray(new Cell[cells.size()]);
    }

    @Override
    public View getView() {
        return root;
    }

    @Override
    public void onBindView(final Template template, final ImageLoader imageLoader,
            final TextColorProvider textColorProvider,
            final TextColorProvider subTextColorProvider, final ActionExecutor actionExecutor,
            final DownloadDataProvider downloadDataProvider,
            final ActivityBadgeCountProvider activityBadgeCountProvider, final String cardId,
            final boolean isNotificationSystemEnabled, final String cardIdDerivativeHash,
            final boolean cardHasExternalTitle,
            final ReportableSnapshot reportableSnapshot) {
        // A null template is reported through warnOrDie and leaves the view unbound; a non-null
        // template of another class fails the cast below with ClassCastException.
        if (template == null) {
            RuntimeUtils.warnOrDie(TAG, "Null template, cannot build View");
            return;
        }

        final Template19 template_19 = (Template19) template;

        // Binding stops before the helper is configured when the image list is null or empty, so
        // the header and footer are not set either.
        if (template_19.getImages() == null || template_19.getImages().isEmpty()) {
            RuntimeUtils.warnOrDie(TAG, "No item data, cannot build View");
            return;
        }

        // The helper is configured and prepared before any setUp call below. The accessibility
        // item count is capped by the slots that can show items, e.g. 5 bindable cells and 7 items
        // give 5, while 3 items give 3.
        helper
            .withTemplate(template_19)
            .withImageLoader(imageLoader)
            .withTextColorProvider(textColorProvider)
            .withSubTextColorProvider(subTextColorProvider)
            .withActionExecutor(actionExecutor)
            .withAccessibilityInfo(template_19.getHeader(),
                Math.min(bindableCells.length, template_19.getItemCount()), cardHasExternalTitle)
            .withSnapshot(reportableSnapshot)
            .prepare();

        // bind
        helper.setUpTopDivider(divider);
        helper.setUpTitle(headerView, template_19.getHeader());
        // The title is bound before the items and the footer after them, all on the helper
        // prepared above.
        amortizeBinding(root, bindableCells, template_19.getImages().iterator(),
            downloadDataProvider, activityBadgeCountProvider, cardId, isNotificationSystemEnabled,
            cardIdDerivativeHash, reportableSnapshot);
        helper.setUpFooter(footerView, template_19.getFooter());

        helper.setUpTemplateAction(root);
    }

    @Override
    protected void setUpItem(final int index, final ImageItem item,
            final DownloadDataProvider downloadDataProvider,
            final ActivityBadgeCountProvider activityBadgeCountProvider, final String cardId,
            final String cardIdDerivativeHash, final ReportableSnapshot reportableSnapshot) {
        // The index addresses the compacted bindableCells array built in the constructor, not the
        // five fixed layout slots.
        final Cell cell = bindableCells[index];
        if (cell == null) {
            return;
        }

        // Cells with any text view are bound as descriptive items, so the item must be a
        // DescriptiveImageItem or the cast throws ClassCastException. Cells with no text view,
        // namely image_d_3_a_2 and image_b_1_1, get only a thumbnail. Both paths use the LARGE
        // size.
        if (cell.isDescriptive()) {
            helper.setUpDescriptiveImageItem(cell.cover, cell.primary, cell.secondary, cell.tertiary,
                (DescriptiveImageItem) item, ItemSizes.SizeType.LARGE, downloadDataProvider,
                activityBadgeCountProvider, cardId, cardIdDerivativeHash);
        } else {
            helper.setUpThumbnailImage(cell.cover, item, ItemSizes.SizeType.LARGE,
                downloadDataProvider, activityBadgeCountProvider, cardId, cardIdDerivativeHash);
        }
    }

    @Override
    protected void onPostAmortization() {
        // Each row is shown only if at least one of its covers ended up VISIBLE after the items
        // were bound, so a row with no shown item collapses.
        for (int i = 0, len = rows.length; i < len; i++) {
            rows[i].setVisible(rows[i].isPopulated());
        }
    }

    @Override
    protected void onViewRecycled() {
        // Resets the shared helper when the view is recycled, before it can be bound to another
        // template.
        helper.reset();
    }
}
