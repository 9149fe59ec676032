package com.amazon.firelauncher.tutorial;

import android.view.View;

import java.util.WeakHashMap;

/**
 * Disables accessibility on a given view/animation.
 */
public final class AccessibilityHelper {
    /**
     * Static, so all helper instances share one record of original values. Weak keys let a
     * discarded view drop out without a restore call.
     */
    private static final WeakHashMap<View, Integer> ORIGINAL_VALUES = new WeakHashMap<>();

    /**
     * Sets the view to have the value for {@link View#setImportantForAccessibility(int)}.
     * Calling this is idempotent (w/ respect to a view).
     * @param view The view to set the value for.
     * @param value The value to set.
     */
    public void setImportantForAccessibility(final View view, final int value) {
        // Only the first call saves the value, so repeated calls cannot overwrite the original
        // with a value this helper set.
        if (!ORIGINAL_VALUES.containsKey(view)) {
            ORIGINAL_VALUES.put(view, view.getImportantForAccessibility());
        }
        view.setImportantForAccessibility(value);
    }

    /**
     * Restores the view to the value returned by {@link View#getImportantForAccessibility()}
     * @param view The view to restore.
     */
    public void restoreImportantForAccessibility(final View view) {
        final Integer value = ORIGINAL_VALUES.get(view);

        if (value == null) {
            // we haven't changed the value here, so we don't need to restore it
            return;
        }

        // Removing the entry means a second restore does nothing.
        view.setImportantForAccessibility(ORIGINAL_VALUES.remove(view));
    }
}
