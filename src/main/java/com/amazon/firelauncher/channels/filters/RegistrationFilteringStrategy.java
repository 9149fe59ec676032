package com.amazon.firelauncher.channels.filters;

import android.content.Context;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.LauncherApp;
import com.amazon.firelauncher.services.MapCache;
import com.amazon.firelauncher.templatedatasources.Filterable;
import com.amazon.firelauncher.templatedatasources.LauncherCard;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The filter set is rebuilt on each call from the account id held in the MapCache.
 */
public class RegistrationFilteringStrategy extends BaseFilteringStrategy {

    private static final String TAG = FireLog.getTag(RegistrationFilteringStrategy.class);

    /**
     * Does not forward registration changes to listeners.
     */
    public RegistrationFilteringStrategy() {
        this(false);
    }

    /**
     * Use this constructor to forward events to listeners when the device registration state changes
     */
    public RegistrationFilteringStrategy(final boolean issueEvents) {
        super(issueEvents);
    }

    @Override
    public Set<Filterable.Filter<LauncherCard>> getCardFilters(final Context context) {
        super.getCardFilters(context);
        // Ensure the result set is a LinkedHashSet for deterministic ordering
        Set<Filterable.Filter<LauncherCard>> result = new LinkedHashSet<>();
        final LauncherApp app = findLauncherApp(context);
        // A context without a LauncherApp is handled like an unregistered device.
        if (app != null && app.getMapCache().getAccountId() != null) {
            // Device has been registered: allow cards meant for registered devices
            // and filter by the account id.
            result.add(RegistrationFilters.REGISTERED_ONLY);
            result.add(new DirectedIdFilter(app.getMapCache().getAccountId()));
        } else {
            // The device has not been registered: allow only cards explicitly meant for
            // deregistered devices and filter without an account id.
            result.add(RegistrationFilters.UNCONDITIONALLY_DEREGISTERED_ONLY);
            // The account id is passed as null when the device is not registered.
            result.add(new DirectedIdFilter(null));
        }
        return result;
    }

    /**
     * Watches the account state and notifies listeners when it changes.
     */
    @Override
    protected void startPropagatingEvents(final Context context) {
        // Without a LauncherApp, no MapCache listener is registered, so no events are ever sent.
        final LauncherApp app = findLauncherApp(context);
        if (app == null) {
            RuntimeUtils.warnOrDie(TAG, "Provided context is not a LauncherApp");
            return;
        }

        // Fires on any MapCache change, not only account id changes. Listeners then call
        // getCardFilters again to get the new set.
        final MapCache.ChangeListener mapCacheChangeListener = new MapCache.ChangeListener() {

            @Override
            public void onChanged(MapCache mapCache) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, mapCache.getAccountId() != null? "Account registered" : "Account de-registered");
                }
                notifyListeners();
            }
        };
        final MapCache mapCache = app.getMapCache();
        mapCache.registerListener(mapCacheChangeListener);
    }
}
