package com.amazon.firelauncher.appsgrid;

import android.content.Context;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.R;
import com.amazon.firelauncher.appsgrid.actions.GridPopupAction;

import java.util.List;

public class GridPopupController {
    private static final String TAG = FireLog.getTag(GridPopupController.class);

    private GridPopup gridPopup;
    private GridPopupClickListener listener;
    /**
     * Set only by showAsAnchored and cleared only by dismiss(). A popup closing by itself does not
     * clear it.
     */
    private boolean isPopupShowing = false;

    /**
     * @param listener notified when a popup action is clicked
     */
    public GridPopupController(GridPopupClickListener listener) {
        this.listener = listener;
    }

    /**
     * Dismiss if popup not {@code null}
     */
    public void dismiss() {
        if (gridPopup != null) {
            gridPopup.dismiss();
        }

        // Cleared even when no popup was ever shown.
        isPopupShowing = false;
    }

    /**
     * @return {@code true} if the menu is shown or {@code false}
     */
    public boolean isPopupShowing() {
        return isPopupShowing;
    }

    /**
     * @param listener for {@link androidx.appcompat.widget.PopupMenu.OnDismissListener}
     */
    public void registerOnDismissListener(final PopupMenu.OnDismissListener listener) {
        // Reaches only the most recent popup. Before the first show this does nothing, and the
        // listener is not kept for later popups.
        if (gridPopup != null) {
            gridPopup.registerOnDismissListener(listener);
        }
    }

    /**
     * Show popup menu if there is at least one action, if not then just log and return
     *
     * @param context
     * @param anchorView
     * @param actions
     */
    public void showAsAnchored(Context context, View anchorView, List<GridPopupAction> actions) {
        // With a null anchor or no actions nothing is shown, and the previous popup and flag stay
        // unchanged.
        if (anchorView == null) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "anchorView is null");
            }
            return;
        }

        if (actions.isEmpty()) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "grid item actions is empty");
            }
            return;
        }

        // Create the menu
        GridPopup gridPopup = new GridPopup(context, anchorView, R.style.Theme_LongClickPopup_App);

        // Add our items to it
        showAsAnchored(gridPopup, actions);
    }

    /**
     * Replaces the stored popup reference without dismissing the previous one.
     */
    void showAsAnchored(GridPopup gridPopup, List<GridPopupAction> actions) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Showing grid popup");
        }
        this.gridPopup = gridPopup;

        // Add our items to it
        gridPopup.setActions(actions);

        // Register the listener that responds to the user's click action on the popup
        gridPopup.setGridPopupClickListener(listener);

        // Show the popup
        gridPopup.show();

        // Set even if show() caught a BadTokenException.
        isPopupShowing = true;
    }
}
