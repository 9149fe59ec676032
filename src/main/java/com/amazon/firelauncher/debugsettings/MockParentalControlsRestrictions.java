package com.amazon.firelauncher.debugsettings;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.restrictions.ParentalControlsRestrictionManager;

import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Static holder used for mocking Parental Control Restrictions.
 *
 */
public class MockParentalControlsRestrictions {

    private static final String TAG = FireLog.getTag(MockParentalControlsRestrictions.class);

    /**
     * Copy-on-write iteration lets a listener add or remove listeners during notification without
     * a ConcurrentModificationException.
     */
    private static final Set<ParentalControlsRestrictionManager.Listener> pcListeners =
            new CopyOnWriteArraySet<ParentalControlsRestrictionManager.Listener>();

    private MockParentalControlsRestrictions() {
        //No instances, all members are static.
    }

    /**
     * Current mocked parental controls restriction; anything other than false is reported as restricted.
     */
    private static Boolean mockRestriction = false;

    public static void addListener(ParentalControlsRestrictionManager.Listener listener) {
        pcListeners.add(listener);
    }

    public static void removeListener(ParentalControlsRestrictionManager.Listener listener) {
        pcListeners.remove(listener);
    }

    public static Boolean getMockRestriction() {
        return mockRestriction;
    }

    /**
     * Sets the mocked restriction and notifies the listeners if it changed.
     * @param restricted The new mocked restriction value.
     */
    public static void setMockRestriction(final Boolean restricted) {
        // Objects.equals accepts null on either side, so a change from false to null counts as a
        // change and notifies.
        if (!Objects.equals(restricted, mockRestriction)) {
            mockRestriction = restricted;
            notifyMockListeners();
        }
    }

    /**
     * Listeners are always notified by this call: once if the value was already false, and twice
     * if it changes, since setMockRestriction notifies on the change as well.
     */
    public static void clearMockRestrictions() {
        setMockRestriction(false);
        notifyMockListeners();
    }

    private static void notifyMockListeners() {
        for (ParentalControlsRestrictionManager.Listener l : pcListeners) {
            // Only Boolean.FALSE reports unrestricted; both true and null report restricted.
            l.onSettingChange(!Boolean.FALSE.equals(mockRestriction));
        }
    }
}
