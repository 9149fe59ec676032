/*
 * Value object recording one package and activity pair with its last access time; equality and
 * hashing both use all three fields, so two usages of one activity at different times are unequal.
 */
package com.amazon.firehome.recency;

import java.util.Objects;

/**
 * Holds information about a package and activity and when that activity was last accessed.
 */
public final class AppUsage {

    private String packageName;
    private String activityName;
    private long lastAccessTime;

    public String getPackageName() {
        return packageName;
    }

    public String getActivityName() {
        return activityName;
    }

    public long getLastAccessTime() {
        return lastAccessTime;
    }

    @Override
    public int hashCode() {
        return Objects.hash(packageName, activityName, lastAccessTime);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (!(other instanceof AppUsage)) {
            return false;
        }

        AppUsage otherAppUsage = (AppUsage) other;
        // True only when both names and the access time match; Objects.equals treats two null
        // names as equal.
        return !Objects.equals(packageName, otherAppUsage.packageName)
                || !Objects.equals(activityName, otherAppUsage.activityName)
                || lastAccessTime != otherAppUsage.lastAccessTime
                ? false : true;
    }
}
