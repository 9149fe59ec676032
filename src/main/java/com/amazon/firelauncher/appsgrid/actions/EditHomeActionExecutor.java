/*
 * Decorator that starts edit mode on the controller when it receives an EditHomeAction, then
 * forwards the action to the wrapped executor; other actions only pass through.
 */
package com.amazon.firelauncher.appsgrid.actions;

import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.appsgrid.EditModeController;

/** Enter edit mode. */
public class EditHomeActionExecutor extends GridPopupActionExecutorWrapper {
    private static final String TAG = FireLog.getTag(EditModeController.class);
    private final EditModeController editModeController;
    public EditHomeActionExecutor(GridPopupActionExecutor wrappedExecutor, EditModeController editModeController) {
        super(wrappedExecutor);
        this.editModeController = editModeController;
    }

    @Override
    public void execute(GridPopupAction action) {
        if (action instanceof EditHomeAction) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Handling edit home action");
            }
            // Runs on the calling thread before forwarding, so the wrapped executor sees the
            // action only after edit mode was requested.
            editModeController.startEditMode();
        }

        super.execute(action);
    }
}
