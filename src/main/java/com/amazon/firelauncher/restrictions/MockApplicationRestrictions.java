/*
 * Process-wide static store of boolean mock restrictions, held in one Bundle in which only true
 * values are kept. Changes made through setMockRestriction or clearMockRestrictions notify the
 * mock listener set first and then the real ApplicationRestrictionManager.
 */
package com.amazon.firelauncher.restrictions;

import android.os.Bundle;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * This class stores temporary mock restrictions to be used instead of
 * {@link ApplicationRestrictionManager}. It manages its own listeners for
 * instances when the mocks are used instead.
 * <p>
 * See {@link ApplicationRestrictionManager} for descriptions of public methods and their
 * behaviors.
 */
public final class MockApplicationRestrictions
{
    private static final String TAG = FireLog.getTag(MockApplicationRestrictions.class);

    private static final Bundle applicationRestrictions = new Bundle();
    private static final Set<ApplicationRestrictionManager.Listener> applicationListeners = new LinkedHashSet<>();

    private MockApplicationRestrictions()
    {
    }

    /**
     * The LinkedHashSet notifies listeners in registration order and ignores a second registration
     * of the same listener.
     */
    public static void registerRestrictionListener(final ApplicationRestrictionManager.Listener listener)
    {
        applicationListeners.add(listener);
    }

    public static void unregisterRestrictionListener(final ApplicationRestrictionManager.Listener listener)
    {
        // A null or unknown listener is only logged, not thrown on.
        if (listener != null && applicationListeners.contains(listener))
        {
            applicationListeners.remove(listener);
        }
        else
        {
            if (FireLog.isLoggable(TAG, Log.WARN))
            {
                FireLog.w(TAG, "Attempting to de-register a null or unregistered listener");
            }
        }
    }

    public static boolean getMockRestriction(final String restrictionName)
    {
        // A name with no entry reads as false.
        return applicationRestrictions.getBoolean(restrictionName, false);
    }

    public static Bundle getMockRestrictionBundle()
    {
        // Returns the live Bundle itself, so edits made through it skip listener notification.
        return applicationRestrictions;
    }

    public static void setMockRestriction(final String restrictionName, final Boolean restrictionValue)
    {
        // Only real transitions notify: setting "x" to true twice notifies once. Turning a
        // restriction off removes the key rather than storing false. A null restrictionValue
        // throws on unboxing.
        if (restrictionValue && !getMockRestriction(restrictionName))
        {
            applicationRestrictions.putBoolean(restrictionName, true);
            notifyMockListeners();
        }
        else if (!restrictionValue && getMockRestriction(restrictionName))
        {
            applicationRestrictions.remove(restrictionName);
            notifyMockListeners();
        }
    }

    public static void clearMockRestrictions()
    {
        // Notifies even when the Bundle was already empty.
        applicationRestrictions.clear();
        notifyMockListeners();
    }

    private static void notifyMockListeners()
    {
        // The mock listeners run first, and then the real manager handles the change through its
        // singleton.
        for (ApplicationRestrictionManager.Listener listener : applicationListeners)
        {
            listener.onRestrictionChanged();
        }

        // Also lets the real manager handle the change
        ApplicationRestrictionManager.getInstance().handleRestrictionChange();
    }
}
