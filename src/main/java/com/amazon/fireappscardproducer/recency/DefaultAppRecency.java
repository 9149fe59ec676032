package com.amazon.fireappscardproducer.recency;

import android.util.Log;

import com.amazon.fireappscardproducer.apps.App;
import com.amazon.fireappscardproducer.apps.AppId;
import com.amazon.fireappscardproducer.apps.CardAppIconInventory;
import com.amazon.fireappscardproducer.apps.PackageManagerUtils;
import com.amazon.fireappscardproducer.database.AppRecencyDao;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;

import java.util.List;

/**
 * Tracks app access and suppression through the recency DAO.
 */
public class DefaultAppRecency implements AppRecency {
    private final static String TAG = FireLog.getTag(DefaultAppRecency.class);

    private final AppRecencyDao appRecencyDao;
    private final CardAppIconInventory appIconInventory;
    private final PackageManagerUtils packageManagerUtils;

    public DefaultAppRecency(AppRecencyDao appRecencyDao, CardAppIconInventory appIconInventory, PackageManagerUtils packageManagerUtils) {
        this.appRecencyDao = appRecencyDao;
        this.appIconInventory = appIconInventory;
        this.packageManagerUtils = packageManagerUtils;
    }

    /**
     * Fetches list of recent apps
     *
     * @param packageNames the package name of the apps to filter (optional)
     * @return the list of recent apps
     */
    @Override
    public List<App> getRecentApps(List<String> packageNames) {
        // Both the suppression filter and the limit are passed as null, so the DAO's handling of
        // null decides what comes back.
        return getRecentApps(packageNames, null, null);
    }

    /**
     * Fetches list of recent apps, up to a certain number
     *
     * @param packageNames the package name of the apps to filter (optional)
     * @param maxItems the maximum number of apps to return (optional)
     * @return the list of recent apps
     */
    @Override
    public List<App> getRecentApps(List<String> packageNames, Integer maxItems) {
        // The suppression filter is passed as null, so only the package filter and the limit reach
        // the DAO.
        return getRecentApps(packageNames, null, maxItems);
    }

    /**
     * Fetches list of only suppressed or unsuppressed recent apps, up to a certain number
     *
     * @param packageNames the package name of the apps to filter (optional)
     * @param isSuppressed whether to return suppressed or unsuppressed apps (optional)
     * @param maxItems the maximum number of apps to return (optional)
     * @return the list of suppressed or unsuppressed apps
     */
    @Override
    public List<App> getRecentApps(List<String> packageNames, Boolean isSuppressed, Integer maxItems) {
        // All three arguments, nulls included, go to the DAO unchanged. This class applies no
        // filtering or limit of its own.
        return appRecencyDao.getUnsuppressedApps(packageNames, isSuppressed, maxItems);
    }

    /**
     * Get the App object from the database given an AppId
     *
     * @param appId the identifier for the app
     * @return the app with its everything, populated
     */
    @Override
    public App getApp(AppId appId) {
        // Lookup uses package and activity name together. A null appId throws NullPointerException
        // here.
        return appRecencyDao.getApp(appId.getPackageName(), appId.getActivityName());
    }

    /**
     * Marks content as having been accessed with this timestamp
     *
     * @param appId identifier for the app
     * @param timestamp timestamp when the app's content was accessed
     */
    @Override
    public void appAccessed(AppId appId, long timestamp) {
        // The INFO check keeps the message from being built when it would not be logged, and the
        // app id is logged only in obscured form.
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Accessed content " + RuntimeUtils.obscure(appId));
        }
        // The timestamp is stored as given, with no check that it is later than an earlier access.
        appRecencyDao.recordAppAccessed(appId, timestamp);
    }

    /**
     * Marks content as suppressed.
     *
     * @param appId identifier for the app
     */
    @Override
    public void appSuppressed(AppId appId) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Suppressed content " + RuntimeUtils.obscure(appId));
        }
        appRecencyDao.recordAppSuppressed(appId);
    }

    /**
     * This resets both access times and suppressions, so every app loses its recency ordering.
     */
    @Override
    public void clearRecency() {
        appRecencyDao.clearUserActions();
    }
}
