package com.amazon.firelauncher.tutorial;

import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.firelauncher.R;

import java.util.WeakHashMap;

/**
 * Helper utility for manipulating view focus and pressed state when using Bluetooth keyboard
 */
public final class BluetoothKeyboardHelper {
    // used to restore view values after a tutorial ends
    private static final WeakHashMap<ViewGroup, Integer>
            ORIGINAL_VALUES = new WeakHashMap<>();

    /**
     * Sets whether descendants of the view group take focus
     * <p>
     * Uses WeakHashMap to record the original setting and for restoring later.
     * NOTE: only one unique value per view will be stored for restoring later.
     * For example, if you have the following sequence of events for View instance x:
     * 1. set descendant focusability to beforeDescendants
     * 2. set descendant focusability to afterDescendants
     * 3. wait
     * 4. restore descendant focusability
     * the view x will get restored to its setting before step 1, not to afterDescendants.
     * @param viewGroup The view group where the descendant focusability will be set
     * @param value The new descendant focusability setting
     */
    public void setDescendantFocusability(final ViewGroup viewGroup, int value) {
        // Only the first value is kept until restore. The map is static, so all instances share
        // it, and weak keys let a view group be collected even if never restored.
        if (!ORIGINAL_VALUES.containsKey(viewGroup)) {
            ORIGINAL_VALUES.put(viewGroup, viewGroup.getDescendantFocusability());
        }

        viewGroup.setDescendantFocusability(value);
    }

    /**
     * Restores the descendant focusability setting for the provided view to the original
     * setting prior to any previous focusability changes via the wrapper method in this class
     * @param viewGroup the view to restore descendant focusability for
     */
    public void restoreDescendantFocusability(final ViewGroup viewGroup) {
        // A view group never set through this class is left unchanged.
        if (!ORIGINAL_VALUES.containsKey(viewGroup)) {
            // Un-tracked view group
            return;
        }

        // Removing the entry lets the next setDescendantFocusability call record a fresh original.
        viewGroup.setDescendantFocusability(ORIGINAL_VALUES.remove(viewGroup));
    }

    /**
     * Allows a view to be selected via a bluetooth keyboard.  The selection effect is
     * stored for later, and a key press must be used to make the effect visible.
     * @param currentView the view that the effect should be applied to
     */
    public void requestFocus(final View currentView){
        // Any existing OnKeyListener is replaced. The background is kept as a tag keyed by a
        // string resource id.
        currentView.requestFocus();

        // Store the current background away, but don't allow it to show unless the user presses a key

        currentView.setTag(R.string.f_back_content_description,
                currentView.getBackground());
        // No highlight is shown until the first non-system key press restores the background.
        currentView.setBackground(null);


        // Put a listener on so that pressing a key activates the background.
        currentView.setOnKeyListener(new SelectionEnabledBackgroundKeyListener());

    }


    /**
     * Intercepts the first non-system key entry (only when the view to which it is attached
     * is displayed on the screen).  This allows the graphical selection indicator to be seen.
     */
    private static class SelectionEnabledBackgroundKeyListener implements View.OnKeyListener{
        /**
         * One listener per requestFocus call. After the first qualifying key it passes every key
         * through.
         */
        private boolean selectionEnabled=false;

        @Override
        public boolean onKey(final View v, final int keyCode, final KeyEvent event) {

            // This is intended for bluetooth keyboard events, not things like volume down.
            if (event.isSystem()){
                return false;
            }

            if (selectionEnabled){
                return false;
            }

            // toggle the background
            final Object imageAsObj = v.getTag(R.string.f_back_content_description);
            // With no stored drawable, the background stays null but selection still counts as
            // enabled.
            if (imageAsObj !=null && imageAsObj instanceof Drawable){
                v.setBackground((Drawable) imageAsObj);
            }

            selectionEnabled = true;
            // The first key is consumed, so it only reveals the highlight and does nothing else.
            return true;
        }
    }
}
