/*
 * Returns the shared restorable preference wrapper, or a plain private store named "cache".
 */
package com.amazon.firelauncher;

import android.content.Context;
import android.content.SharedPreferences;

public class LauncherPreferences {

    public static SharedPreferences getBackedupSharedPreferences(Context context) {
        return LauncherPreferenceManager.getRestorableSharedPreferences(context);
    }

    public static SharedPreferences getCacheSharedPreferences(Context context) {

        // Not wrapped, so overrides and listener relaying do not apply here.
        return context.getSharedPreferences("cache", Context.MODE_PRIVATE);
    }


}
