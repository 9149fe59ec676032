/*
 * Tracks listeners for background loaders: addListener stores a listener and then passes it to the
 * subclass hook onListenerAdded, and a subclass calls notifyOnLoaded to hand one drawable to every
 * listener still stored.
 */
package com.amazon.firelauncher.magazine.HeaderBackground;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * A common base class for HeaderBackgroundLoaders which handles keeping track of OnBackgroundLoadedListeners and notifying them.
 */
abstract class BaseHeaderBackgroundLoader implements HeaderBackgroundLoader {
    private List<OnBackgroundLoadedListener> listeners = new ArrayList<>();

    @Override
    public void addListener(final Context context, final OnBackgroundLoadedListener listener) {
        listeners.add(listener);
        // Runs after the add, so a hook that notifies at once also reaches this listener.
        onListenerAdded(context, listener);
    }

    @Override
    public void removeListener(final OnBackgroundLoadedListener listener) {
        listeners.remove(listener);
    }

    protected abstract void onListenerAdded(final Context context, final OnBackgroundLoadedListener listener);

    protected final void notifyOnLoaded(final Drawable drawable) {
        for (final OnBackgroundLoadedListener listener : listeners) {
            listener.onBackgroundLoaded(drawable);
        }
    }

}
