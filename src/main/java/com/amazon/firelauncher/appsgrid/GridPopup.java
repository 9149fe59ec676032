/*
 * Builds and shows a themed popup menu for a grid item, with one entry per action and each entry's
 * title tinted by that action's color resource. setActions copies the actions into an internal
 * list and rebuilds the menu. Each action's list index becomes both the menu item id and its
 * order, so a clicked item's id leads straight back to its action. show registers the popup with
 * the shared PopupMenuHandler before displaying it, and the popup dismisses itself once its anchor
 * view leaves the window.
 */
package com.amazon.firelauncher.appsgrid;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.view.utils.PopupMenuHandler;
import com.amazon.firelauncher.appsgrid.actions.GridPopupAction;

import java.util.ArrayList;
import java.util.List;

/**
 * A wrapper for {@link PopupMenuHandler.AnchoredPopupMenu}.
 */
public class GridPopup extends PopupMenuHandler.AnchoredPopupMenu {
    private static final String TAG = FireLog.getTag(GridPopup.class);

    /**
     * Indexed by menu item id: updateMenu assigns ids 0 to n-1 in list order, and both the click
     * listener and the color pass look actions up by that index.
     */
    private final List<GridPopupAction> actions = new ArrayList<>();
    private final Context appContext;

    public GridPopup(Context context, View anchorView, int style) {
        super(new ContextThemeWrapper(context, style), anchorView);
        // Colors are resolved through this application context in updateMenuItemsTextColor, not
        // through the themed wrapper given to the superclass.
        appContext = context.getApplicationContext();

        // Dismiss the popup once its anchor leaves the window
        anchorView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                // The listener removes itself first, so it dismisses at most once even if the same
                // anchor is attached and detached again.
                view.removeOnAttachStateChangeListener(this);
                dismiss();
            }
        });
    }

    public void setActions(List<GridPopupAction> actions) {
        this.actions.clear();
        this.actions.addAll(actions);
        updateMenu();
    }

    /**
     * Set the {@link GridPopupClickListener}
     *
     * @param listener to set
     */
    public void setGridPopupClickListener(final GridPopupClickListener listener) {
        setOnMenuItemClickListener((item) -> {
            // This works only because the item id equals the action's list index; returning false
            // reports the click as not consumed.
            listener.onClick(actions.get(item.getItemId()));
            return false;
        });
    }

    @Override
    public void show() {
        try {
            // Add this popup menu to the stack before showing the menu
            PopupMenuHandler.getInstance().registerPopupMenu(this);
            super.show();
        } catch (WindowManager.BadTokenException e) {
            // A BadTokenException from adding the window is logged rather than thrown, leaving the
            // popup registered with the handler but not shown.
            Log.wtf(TAG, "Interrupted getting AppManager", e);
        }
    }

    /**
     * A helper to build the menu from a list of action descriptions
     */
    private void updateMenu() {
        Menu menu = getMenu();
        menu.clear();

        int id = 0;
        for (GridPopupAction action : actions) {
            // A zero resource id means the action supplies its name directly through getNameRes,
            // so that value is added instead of a string resource id.
            if (action.getNameResId() == 0) {
                menu.add(-1, id, id, action.getNameRes());
            } else {
                menu.add(-1, id, id, action.getNameResId());
            }
            id++;
        }

        updateMenuItemsTextColor(menu);
    }

    /**
     * A helper to color the menu items using spans
     */
    private void updateMenuItemsTextColor(Menu menu) {
        int menuSize = menu.size();
        // Coloring pairs items and actions by index, so on a count mismatch every item is left
        // untinted rather than given another action's color.
        if (menuSize != actions.size()) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Menu size does not match the number of actions");
            }
            return;
        }

        for (int i = 0; i < menuSize; ++i) {
            MenuItem item = menu.getItem(i);
            SpannableString spanString = new SpannableString(item.getTitle());
            // The span runs from 0 to the title's length, tinting the whole title.
            spanString.setSpan(new ForegroundColorSpan(
                    appContext.getResources().getColor(actions.get(i).getTextColorResId())),
                    0, spanString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            item.setTitle(spanString);
        }
    }
}
