package com.amazon.firelauncher.view;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the {@link OnLayoutListener}s of an {@link ObservableLayoutManager} and tells them of each
 * layout. A listener may remove itself while being told.
 */
public class LayoutObservation {
    private final List<OnLayoutListener> observers = new ArrayList<>();

    public void addObserver(final OnLayoutListener listener) {
        if (!observers.contains(listener)) {
            observers.add(listener);
        }
    }

    public void removeObserver(final OnLayoutListener listener) {
        observers.remove(listener);
    }

    public void dispatchOnLayout() {
        for (final OnLayoutListener listener : new ArrayList<>(observers)) {
            listener.onLayout();
        }
    }
}
