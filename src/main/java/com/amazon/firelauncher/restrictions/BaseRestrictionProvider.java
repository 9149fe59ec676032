/*
 * Keeps the listener set and the cached isRestricted flag that subclasses update; isRestricted()
 * returns only that cache and consults no source. The copy-on-write set lets notifyListeners
 * iterate a snapshot while callbacks register or unregister, and it ignores duplicates; null
 * listeners are silently dropped.
 */
package com.amazon.firelauncher.restrictions;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public abstract class BaseRestrictionProvider implements RestrictionProvider {
    protected Set<RestrictionChangeListener> listeners = new CopyOnWriteArraySet<>();
    protected boolean isRestricted;

    @Override
    public final void registerListener(final RestrictionChangeListener restrictionChangeListener) {
        if (restrictionChangeListener != null) {
            listeners.add(restrictionChangeListener);
        }
    }

    @Override
    public final void unregisterListener(final RestrictionChangeListener restrictionChangeListener) {
        if (restrictionChangeListener != null && listeners.contains(restrictionChangeListener)) {
            listeners.remove(restrictionChangeListener);
        }

    }

    /**
     * Subclasses call this after changing isRestricted; no value is passed, so listeners read the
     * new state through isRestricted().
     */
    protected void notifyListeners() {
        for(RestrictionChangeListener listener: listeners) {
            listener.onRestrictionChanged();
        }
    }

    @Override
    public final boolean isRestricted() {
        return isRestricted;
    }
}
