package com.amazon.fireappscardproducer.recency;

import com.amazon.fireappscardproducer.apps.App;
import com.amazon.fireappscardproducer.apps.AppId;

import java.util.List;

/** Interface for recency dependent functionality **/
public interface AppRecency {
    /**
     * Fetches list of recent apps
     *
     * @param packageNames the package name of the apps to filter (optional)
     * @return the list of recent apps
     */
    List<App> getRecentApps(List<String> packageNames);

    /**
     * Fetches list of recent apps, up to a certain number
     *
     * @param packageNames the package name of the apps to filter (optional)
     * @param maxItems the maximum number of apps to return (optional)
     * @return the list of recent apps
     */
    List<App> getRecentApps(List<String> packageNames, Integer maxItems);

    /**
     * Fetches list of only suppressed or unsuppressed recent apps, up to a certain number
     *
     * @param packageNames the package name of the apps to filter (optional)
     * @param isSuppressed whether to return suppressed or unsuppressed apps (optional)
     * @param maxItems the maximum number of apps to return (optional)
     * @return the list of suppressed or unsuppressed apps
     */
    List<App> getRecentApps(List<String> packageNames, Boolean isSuppressed, Integer maxItems);

    /**
     * Get the App object from the database given an AppId
     *
     * @param appId the identifier for the app
     * @return the app with its everything, populated
     */
    App getApp(AppId appId);

    /**
     * Marks content as having been accessed with this timestamp
     *
     * @param appId identifier for the app
     * @param timestampMillis timestamp when the app's content was accessed
     */
    void appAccessed(AppId appId, long timestampMillis);

    /**
     * Marks content as suppressed.
     *
     * @param appId identifier for the app
     */
    void appSuppressed(AppId appId);

    /**
     * Reset all app recency dates and suppressions.
     */
    void clearRecency();
}
