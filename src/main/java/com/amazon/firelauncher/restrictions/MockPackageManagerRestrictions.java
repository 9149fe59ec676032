/*
 * Keeps a process-wide set of restriction strings that count as restricted while mock restrictions
 * are in use, and fans out change notifications for it. Providers register a listener keyed by the
 * restriction string they watch. setMockRestriction and clearMockRestrictions change the set and
 * then call notifyMockListeners. That method calls the matching mock listeners and then forwards
 * the same string to the listeners of the PackageManagerRestrictionManager singleton. A string is
 * restricted exactly when it is present in the set.
 */
package com.amazon.firelauncher.restrictions;

import android.util.Log;

import com.amazon.firecard.utility.FireLog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A mock package manager restriction manager to assist testing
 */
public final class MockPackageManagerRestrictions {

    private static final String TAG = FireLog.getTag(MockPackageManagerRestrictions.class);
    /**
     * Maps each registered listener to the one restriction string it watches; registering the same
     * listener again replaces its string, since put overwrites the entry.
     */
    private static final Map<PackageManagerRestrictionManager.Listener, String> packageManagerListeners =
            new HashMap<>();

    /**
     * Strings currently reported as restricted; a string that is absent reads as unrestricted.
     */
    private static final Set<String> packageManagerRestrictions =
            new HashSet<>();

    private MockPackageManagerRestrictions() {}

    public static void registerRestrictionListener(PackageManagerRestrictionManager.Listener listener,
            String restrictionString) {
        packageManagerListeners.put(listener, restrictionString);
    }

    /**
     * A null or unknown listener is only logged at warn level, never thrown.
     */
    public static void unregisterRestrictionListener(PackageManagerRestrictionManager.Listener listener) {
        if (listener != null && packageManagerListeners.containsKey(listener)) {
            packageManagerListeners.remove(listener);
        } else {
            if (FireLog.isLoggable(TAG, Log.WARN)) {
                FireLog.w(TAG, "Attempting to de-register a null or unregistered listener");
            }
        }
    }

    public static boolean getMockRestriction(final String restrictionString) {
        return packageManagerRestrictions.contains(restrictionString);
    }

    /**
     * Only a real transition notifies. Setting true on a string already present, or false on one
     * that is absent, changes nothing and calls no listener.
     */
    public static void setMockRestriction(final String restrictionString, final Boolean restricted) {
        if ((restricted) && (!packageManagerRestrictions.contains(restrictionString))) {
            packageManagerRestrictions.add(restrictionString);
            notifyMockListeners(restrictionString);
        } else if ((!restricted) && (packageManagerRestrictions.contains(restrictionString))) {
            packageManagerRestrictions.remove(restrictionString);
            notifyMockListeners(restrictionString);
        }
    }

    /**
     * Remove all of the mock restrictions and trigger a check on all listeners.
     */
    public static void clearMockRestrictions() {
        // The snapshot is taken before clearing, so each former entry is still notified, and a
        // listener that calls getMockRestriction during its callback already sees false.
        Set<String> packageNames = new HashSet<>(packageManagerRestrictions);
        packageManagerRestrictions.clear();
        for (String packageName : packageNames) {
            notifyMockListeners(packageName);
        }
    }

    private static void notifyMockListeners(final String restrictionString) {
        // notify registered package manager listeners
        Iterator<Map.Entry<PackageManagerRestrictionManager.Listener, String>> iterator =
                packageManagerListeners.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<PackageManagerRestrictionManager.Listener, String> entry = iterator.next();
            // True for listeners registered with MONITOR_ALL_PACKAGE, which accept every string.
            boolean matchesAll =
                    entry.getValue().equals(PackageManagerRestrictionManager.MONITOR_ALL_PACKAGE);
            // A null string passes every listener through to the call below.
            if (restrictionString == null) {
                // do nothing; all listeners must match
            } else if (!entry.getValue().equals(restrictionString) && !matchesAll) {
                continue;
            }
            // Monitor-all listeners get the changed string; the others get their own registered
            // value. For example, a change to "com.amazon.mp3" reports "com.amazon.mp3" both to a
            // monitor-all listener and to one watching that string. With a null string, each
            // listener receives its registered value, so a monitor-all listener receives
            // MONITOR_ALL_PACKAGE itself.
            String reportRestrictionString =
                    restrictionString != null & matchesAll ? restrictionString : entry.getValue();
            entry.getKey().onRestrictionChanged(reportRestrictionString);
        }

        // dispatch event to all registered listeners
        PackageManagerRestrictionManager.getInstance().notifyRestrictionChanged(restrictionString);
    }
}
