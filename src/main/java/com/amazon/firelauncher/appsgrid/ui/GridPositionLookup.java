/*
 * Maps an item's adapter position to its page, row and column.
 */
package com.amazon.firelauncher.appsgrid.ui;

public interface GridPositionLookup {
    int getPage(int position);

    int getRow(int position);

    int getCol(int position);
}
