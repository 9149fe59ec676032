/*
 * Popup action holding the grid item to uninstall; UninstallActionExecutor acts on it only when
 * that item is an App that is not a system app.
 */
package com.amazon.firelauncher.appsgrid.actions;

import com.amazon.firelauncher.R;
import com.amazon.firelauncher.appsgrid.model.GridItem;

/** Launches uninstall app wizard for the specified item. */
public class UninstallAction extends GridPopupAction {
    private final GridItem gridItem;

    public UninstallAction(GridItem gridItem) {
        super(R.string.appsgrid_app_uninstall_option, R.color.appsgrid_uninstall_action_text);
        this.gridItem = gridItem;
    }


    public GridItem getGridItem() {
        return gridItem;
    }
}
