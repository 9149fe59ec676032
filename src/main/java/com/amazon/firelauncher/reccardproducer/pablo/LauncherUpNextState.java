/*
 * Feature state for UpNext on the launcher. Instances come only from create, which opens the
 * private recs_prefs preferences and calls loadState so that enabled() has a value on return.
 */
package com.amazon.firelauncher.reccardproducer.pablo;

import android.content.Context;
import android.content.SharedPreferences;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firehome.info.HomeInfo;

/**
 * Represents the enabled state of UpNext on Launcher, cached in shared preferences.
 */
public class LauncherUpNextState extends BaseCachedFeatureState {
    private static final String TAG = FireLog.getTag(LauncherUpNextState.class);

    public static LauncherUpNextState create(Context context) {
        return create(context, new HomeInfo(context));
    }

    /**
     * Takes HomeInfo as a parameter, so callers in the package can supply their own.
     */
    static LauncherUpNextState create(Context context, HomeInfo homeInfo) {
        LauncherUpNextState launcherUpNextState = new LauncherUpNextState(
                homeInfo,
                context.getSharedPreferences("recs_prefs", Context.MODE_PRIVATE)
        );
        launcherUpNextState.loadState();
        return launcherUpNextState;
    }

    private LauncherUpNextState(HomeInfo homeInfo, SharedPreferences sharedPreferences) {
        // The same string serves as the preference key and as the feature name passed to
        // HomeInfo.isFeatureSupported.
        super(
                TAG,
                homeInfo,
                sharedPreferences,
                "UP_NEXT_ENABLED",
                "UP_NEXT_ENABLED"
        );
    }
}
