package com.amazon.firelauncher.appsgrid.metrics;

import com.amazon.firelauncher.appsgrid.ui.GridView;
import com.amazon.firelauncher.appsgrid.ui.GridViewLayoutManager;
import com.amazon.firelauncher.metrics.cardfinder.VisibleGridFinder;

/**
 * Keeps track of the grid impression (given a {@link GridView}).
 */
public class GridImpression {

    // Invalid position
    private int page = -1;
    /**
     * -1 in any field means nothing has been recorded since construction or reset().
     */
    private int column = -1;
    private int row = -1;

    /**
     * View finder used to calculate what grids are visible by the user
     */
    private final VisibleGridFinder viewFinder = new VisibleGridFinder();

    public GridImpression() {
    }

    /**
     * Given a {@link GridView}, get the highest data source position and update the corresponding
     * Page/Column/Row.
     *
     * @param gridView View used to update the Page/Column/Row.
     */
    public void updatePosition(final GridView gridView) {
        if (gridView == null) {
            return;
        }

        // -1 means no position is visible, and the stored values are left as they are.
        final int highestPosition = viewFinder.findHighestVisibleDataSourcePosition(gridView);

        // No visible position found
        if (highestPosition == -1) {
            return;
        }

        GridViewLayoutManager layoutManager = gridView.getLayoutManager();

        //  Update position.
        this.page = Math.max(this.page, layoutManager.getPage(highestPosition) + 1);
        this.row = Math.max(this.row, layoutManager.getRow(highestPosition) + 1);
        this.column = Math.max(this.column, layoutManager.getCol(highestPosition) + 1);
    }

    public void reset() {
        this.page = -1;
        this.row = -1;
        this.column = -1;
    }

    /**
     * Whether a page, row and column have all been recorded.
     */
    public boolean hasRecord() {
        // All three fields are set together in updatePosition, so in practice they become valid at
        // the same time.
        return this.page != -1 && this.row != -1 && this.column != -1;
    }

    public int getPage() {
        return page;
    }

    public int getColumn() {
        return column;
    }

    public int getRow() {
        return row;
    }
}
