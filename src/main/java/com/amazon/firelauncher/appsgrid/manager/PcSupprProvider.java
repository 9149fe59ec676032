package com.amazon.firelauncher.appsgrid.manager;

import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.appsgrid.model.App;
import com.amazon.firelauncher.restrictions.ApplicationRestrictionManager;
import com.amazon.firelauncher.restrictions.PackageManagerRestrictionManager;

import java.util.Collection;
import java.util.Iterator;

/**
 * PcSupprProvider gives Launcher a policy defined filtering using Parental Controls.
 * It is given the entire app list by Launcher and asked to filter out apps.
 */
public class PcSupprProvider extends SuppressionManager.Provider {
    private static final String TAG = FireLog.getTag(PcSupprProvider.class);

    @Override
    public void filter(final Collection<App> apps) {
        // This is read once per filter call, so every app in the pass is checked against the same
        // state.
        final boolean vendingAppRestricted = PackageManagerRestrictionManager.getInstance().isRestricted("com.amazon.venezia");

        final Iterator<App> it = apps.iterator();

        App app;
        boolean filter;

        while (it.hasNext()) {
            app = it.next();
            filter = false;

            // A null appRestrictions skips the per-app restriction checks entirely.
            if (app.appRestrictions != null) {
                for (final String appRestriction : app.appRestrictions) {
                    if (ApplicationRestrictionManager.getInstance().isRestricted(appRestriction)) {
                        filter = true;
                        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                            FireLog.d(TAG, "Filtering " + app.packageName + " because of restriction");
                        }
                        break;
                    }
                }
            }

            // checks if app in blocked by a parent
            if (!filter && app.isSystemApp() && PackageManagerRestrictionManager.getInstance().isRestricted(app.packageName)) {
                filter = true;
            }

            // if the parent blocks the vending app, that means any third party apps should no longer be launchable.
            if (!filter && !app.isSystemApp()) {
                if (vendingAppRestricted) {
                    filter = true;
                }
            }

            if (filter) {
                // This removes the app through the iterator, so the caller's collection is changed
                // in place and its iterator must support remove().
                it.remove();
            }
        }
    }
}
