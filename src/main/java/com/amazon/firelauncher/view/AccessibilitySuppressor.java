package com.amazon.firelauncher.view;

import android.app.Activity;
import android.view.View;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Hides views of an activity from accessibility services while something covers them, e.g. a
 * tutorial, and gives them back their former importance when every suppression of the view is
 * cancelled.
 */
public final class AccessibilitySuppressor {

    /**
     * One suppression of a view; cancelling it more than once does nothing more.
     */
    public interface Suppression {
        void cancel();
    }

    private static final Map<Activity, AccessibilitySuppressor> SUPPRESSORS = new WeakHashMap<>();

    /** Per suppressed view: its former importance and how many suppressions hold it. */
    private final Map<View, int[]> suppressed = new HashMap<>();

    private AccessibilitySuppressor() {
    }

    public static synchronized AccessibilitySuppressor forActivity(final Activity activity) {
        AccessibilitySuppressor suppressor = SUPPRESSORS.get(activity);
        if (suppressor == null) {
            suppressor = new AccessibilitySuppressor();
            SUPPRESSORS.put(activity, suppressor);
        }
        return suppressor;
    }

    /**
     * Hides {@code view} and its descendants from accessibility services.
     */
    public Suppression suppressAccessibility(final View view) {
        int[] state = suppressed.get(view);
        if (state == null) {
            state = new int[] {view.getImportantForAccessibility(), 0};
            suppressed.put(view, state);
            view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        }
        state[1]++;
        return new Suppression() {
            private boolean cancelled;

            @Override
            public void cancel() {
                if (cancelled) {
                    return;
                }
                cancelled = true;
                release(view);
            }
        };
    }

    private void release(final View view) {
        final int[] state = suppressed.get(view);
        if (state == null) {
            return;
        }
        if (--state[1] == 0) {
            suppressed.remove(view);
            view.setImportantForAccessibility(state[0]);
        }
    }
}
