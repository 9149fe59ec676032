/*
 * Callback receiving the action behind a clicked popup menu item.
 */
package com.amazon.firelauncher.appsgrid;

import com.amazon.firelauncher.appsgrid.actions.GridPopupAction;

public interface GridPopupClickListener {
    void onClick(GridPopupAction action);
}
