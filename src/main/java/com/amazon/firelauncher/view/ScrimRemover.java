/*
 * Remembers state container views on which actions ran and, on request, strips the scrim state
 * from each of them. Views enter through addView and are kept in a weakly keyed set, so collected
 * views drop out on their own. Detaching from the window also removes a view and its listener.
 * removeScrims clears the set, so each scrim is removed at most once per add.
 */
package com.amazon.firelauncher.view;

import amazon.fluid.widget.State;
import amazon.fluid.widget.StateContainer;

import android.view.View;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.R;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Removes scrims from a screen.
 *
 * This class tracks {@link StateContainer} views added via {@link ScrimTrackerActionExecutor}
 * and removes their scrim states on request.
 */
public class ScrimRemover {
    private static final String TAG = FireLog.getTag(ScrimRemover.class);

    private final Set<StateContainer> tappedViews = Collections.newSetFromMap(new WeakHashMap<StateContainer, Boolean>());
    private final View.OnAttachStateChangeListener viewListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(final View v) {
            // Views are only tracked while attached, so a tracked view attaching again is reported
            // through warnOrDie.
            RuntimeUtils.warnOrDie(TAG, "onViewAttachedToWindow is unexpected");
        }

        @Override
        public void onViewDetachedFromWindow(final View v) {
            tappedViews.remove(v);
            v.removeOnAttachStateChangeListener(this);
        }
    };

    public void addView(final View v) {
        if (v.getParent() == null) {
            RuntimeUtils.warnOrDie(TAG, "View not attached to root");
            return;
        }
        // Views that are not state containers are accepted silently and not tracked.
        if (v instanceof StateContainer) {
            tappedViews.add((StateContainer) v);
            v.addOnAttachStateChangeListener(viewListener);
        }
    }

    public void removeScrims() {
        for (final StateContainer stateContainer : tappedViews) {
            ((View) stateContainer).removeOnAttachStateChangeListener(viewListener);

            final List<State> states = stateContainer.getStates();
            State toRemove = null;
            // Only the first state with the scrim id is removed from each container.
            for (final State item : states) {
                if (item.getStateId() == R.id.scrim_state) {
                    toRemove = item;
                    break;
                }
            }
            if (toRemove != null) {
                stateContainer.removeState(toRemove);
            }
        }
        tappedViews.clear();
    }

}
