/*
 * Stateless action that asks the grid to enter edit mode; one shared instance is created lazily.
 */
package com.amazon.firelauncher.appsgrid.actions;

import com.amazon.firelauncher.R;

/** Enter edit mode. */
public class EditHomeAction extends GridPopupAction {
    private EditHomeAction() {
        super(R.string.appsgrid_edit_home_option, R.color.appsgrid_action_text);
    }

    private static volatile EditHomeAction instance = null;

    public static EditHomeAction getInstance() {
        // Double-checked locking; the volatile field lets threads that skip the lock see a fully
        // built instance.
        if (instance == null) {
            synchronized (EditHomeAction.class) {
                if (instance == null) {
                    instance = new EditHomeAction();
                }
            }
        }
        return instance;
    }
}
