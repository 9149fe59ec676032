package com.amazon.fireappscardproducer.apps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Identity of an app as a package plus activity pair. equals and hashCode use both parts and
 * tolerate null in either.
 */
public class AppId {
    private final String packageName;
    private final String activityName;

    public AppId(String packageName, String activityName) {
        this.packageName = packageName;
        this.activityName = activityName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getActivityName() {
        return activityName;
    }

    @Override
    public int hashCode() {
        return Objects.hash(packageName, activityName);
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }

        if (!(object instanceof AppId)) {
            return false;
        }

        AppId appId = (AppId) object;
        return Objects.equals(appId.activityName, activityName)
            && Objects.equals(appId.packageName, packageName);
    }

    /**
     * Parse the app id from a source string.
     *
     * @param source the source string
     * @return AppId
     * @throws IllegalArgumentException if the source string is not properly formatted, should use
     *     AppId.toString method to create app ids
     */
    public static AppId parse(String source) {
        // split drops trailing empty strings. For example, "pkg#" yields one token and is
        // rejected, while "a#b#c" yields three tokens and is also rejected. A null source throws
        // NullPointerException.
        String[] tokens = source.split("#");
        if (tokens.length != 2) {
            // Note this isn't strict enough to handle all invalid ids like "#a".
            throw new IllegalArgumentException(
                String.format("%s is an invalid format, should use "
                    + "AppId.toString construct to create ids.", source));
        }
        return new AppId(tokens[0], tokens[1]);
    }

    /**
     * Return whether source string is an AppId.
     */
    public static boolean isAppId(String maybe) {
        // Applies the same token rule as parse, so this returns true exactly when parse would not
        // throw.
        String[] tokens = maybe.split("#");
        if (tokens.length == 2) {
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return String.format(
            "%s#%s",
            packageName,
            activityName);
    }

    /**
     * Create the list of AppIds for a collection.
     *
     * @param entries map of package names to activity names
     * @return list of AppIds
     */
    public static List<AppId> createAppIds(Map<String, String> entries) {
        // The order of the ids follows the map's iteration order. Each map key yields one id, so
        // no two ids share a package name.
        List<AppId> appIds = new ArrayList<>(entries.size());
        for (Map.Entry<String, String> entry : entries.entrySet()) {
            String packageName = entry.getKey();
            String activityName = entry.getValue();
            AppId appId = new AppId(packageName, activityName);
            appIds.add(appId);
        }
        return appIds;
    }
}
