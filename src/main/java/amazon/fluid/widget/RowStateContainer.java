package amazon.fluid.widget;

import android.view.ViewGroup;

/**
 * State container for rows: badges are placed in regions beside the row image rather than on top
 * of a cover. Only the anchor point of its presenters is in use.
 */
public final class RowStateContainer {

    private RowStateContainer() {}

    /**
     * Where a presenter's presentation goes in a row: its margins within the badge region.
     */
    public static class RowAnchorPoint {
        public final ViewGroup.MarginLayoutParams mMarginLayoutParams;

        public RowAnchorPoint(ViewGroup.MarginLayoutParams marginLayoutParams) {
            mMarginLayoutParams = marginLayoutParams;
        }
    }
}
