/*
 * Reports whether an activity is being recreated because its orientation changed. A null activity
 * counts as not changing.
 */
package com.amazon.firelauncher;

import android.app.Activity;
import android.content.pm.ActivityInfo;

public class ActivityUtils {
    public static boolean isOrientationChanging(final Activity activity) {
        if (activity == null) {
            return false;
        }
        return activity.isChangingConfigurations() &&
                ((activity.getChangingConfigurations() & ActivityInfo.CONFIG_ORIENTATION) == ActivityInfo.CONFIG_ORIENTATION);
    }
}
