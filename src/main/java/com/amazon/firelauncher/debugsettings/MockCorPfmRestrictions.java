package com.amazon.firelauncher.debugsettings;

import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.restrictions.CorPfmRestrictionManager;
import com.amazon.firelauncher.restrictions.CorPfmRestrictor;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Holds mock PFM restrictions and sideload settings that can be used instead of the
 * Android Setting PFM restrictions.
 *
 * Registered listeners are notified whenever a mock restriction or sideload setting changes.
 * Call {@link #clearMockRestrictions()} to reset all mock values and drop the listeners.
 */
public final class MockCorPfmRestrictions {
    private static final String TAG = FireLog.getTag(MockCorPfmRestrictions.class);

    /**
     * Insertion order sets the notification order. Adding the same listener twice keeps one entry.
     * Restrictions and sideloads share these listeners.
     */
    private static final Set<CorPfmRestrictionManager.Listener>  pfmListeners = new LinkedHashSet<>();
    private static final Set<String> corPfmRestrictions = new HashSet<>();
    private static final Set<String> corPfmSideloads = new HashSet<>();

    private MockCorPfmRestrictions() {}

    /**
     * Register a listener to receive restriction change callbacks.
     *
     * @param listener a listener to receive restriction change callbacks
     */
    public static synchronized void registerRestrictionListener(CorPfmRestrictionManager.Listener listener) {
        // The same listener registered twice is still notified once.
        pfmListeners.add(listener);
    }

    /**
     * Register a set of listeners to receive restriction change callbacks.
     *
     * @param listeners set of listeners to receive restriction change callbacks
     */
    public static synchronized void registerRestrictionListeners(Set<CorPfmRestrictionManager.Listener> listeners) {
        pfmListeners.addAll(listeners);
    }

    /**
     * Unregister a listener so it no longer receives restriction change callbacks.
     *
     * @param listener a listener to receive restriction change callbacks
     */
    public static synchronized void unregisterRestrictionListener(CorPfmRestrictionManager.Listener listener) {
        // Null or unknown listeners are only logged, so unregistering twice is harmless.
        if (listener == null || !pfmListeners.contains(listener)) {
            if (FireLog.isLoggable(TAG, Log.WARN)) {
                FireLog.w(TAG, "Attempting to de-register a null or unregistered listener");
            }
            return;
        }

        pfmListeners.remove(listener);
    }

    /**
     * Unregister listener set so it no longer receives restriction change callbacks.
     *
     * @param listeners listeners to unregister
     */
    public static synchronized void unregisterRestrictionListeners(Set<CorPfmRestrictionManager.Listener> listeners) {
        for (CorPfmRestrictionManager.Listener listener : listeners) {
            // The lock is reentrant, so calling the synchronized single-listener method here holds
            // the same lock.
            unregisterRestrictionListener(listener);
        }
    }

    /**
     * Get the set of restrictions that are currently set.
     *
     * @return Set the current restrictions
     */
    public static Set<String> getMockRestrictions() {
        // Returns the live set, not a copy, and reads it without the class lock. Callers see later
        // changes.
        return corPfmRestrictions;
    }

    /**
     * Get the set of sideload props that are currently set.
     *
     * @return Set the current sideload props
     */
    public static Set<String> getMockSideloadLibraries() {
        return corPfmSideloads;
    }

    /**
     * Update a restriction with a new value.
     *
     * @param restriction The pfm restriction to update
     * @param isRestricted TRUE if the restriction should be applied, FALSE otherwise
     */
    public static synchronized void setMockRestriction(final CorPfmRestrictor.Restriction restriction,
            final Boolean isRestricted) {
        // isRestricted is unboxed and must not be null. Listeners are notified only on a real
        // change. Setting the current state again sends nothing.
        if (isRestricted && !corPfmRestrictions.contains(restriction.restrictionValue())) {
            corPfmRestrictions.add(restriction.restrictionValue());
            notifyMockListeners();
        }

        if (!isRestricted && corPfmRestrictions.contains(restriction.restrictionValue())) {
            corPfmRestrictions.remove(restriction.restrictionValue());
            notifyMockListeners();
        }
    }

    /**
     * Update a sideload property with a new value.
     *
     * @param restriction The sideload property to update
     * @param isRestricted TRUE if the sideload property should be applied, FALSE otherwise
     */
    public static synchronized void setMockSideload(final CorPfmRestrictor.Restriction restriction,
            final Boolean isRestricted) {
        // isRestricted is unboxed and must not be null. Listeners are notified only on a real
        // change. Setting the current state again sends nothing.
        if (isRestricted && !corPfmSideloads.contains(restriction.restrictionValue())) {
            corPfmSideloads.add(restriction.restrictionValue());
            notifyMockListeners();
        }

        if (!isRestricted && corPfmSideloads.contains(restriction.restrictionValue())) {
            corPfmSideloads.remove(restriction.restrictionValue());
            notifyMockListeners();
        }
    }

    /**
     * Clear out all of the mock restrictions/sideloads, notify the listeners
     * and then drop all registered listeners.
     */
    public static synchronized void clearMockRestrictions() {
        corPfmRestrictions.clear();
        corPfmSideloads.clear();
        // Listeners are notified before they are dropped, so they see the empty sets. After this,
        // every listener must register again.
        notifyMockListeners();
        pfmListeners.clear();
    }

    /**
     * Notify the registered listeners that the mock restrictions have changed.
     */
    private static synchronized void notifyMockListeners() {
        // Callbacks run while holding the class lock. A listener that registers or unregisters
        // during onRestrictionChanged changes the set mid-iteration, which throws
        // ConcurrentModificationException.
        for (CorPfmRestrictionManager.Listener restrictionListener : pfmListeners) {
            restrictionListener.onRestrictionChanged();
        }
    }
}
