/*
 * Holds intent action strings as public constants in a class that cannot be instantiated.
 */
package com.amazon.firelauncher.reccardproducer.utils;

import android.content.Intent;
import android.net.ConnectivityManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ActionConstants {

    /**
     * Source retention means the compiler drops ActionType, so it adds no checking or metadata at
     * run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ActionType {
    }

    public static final String GLOBAL_SYNC = "com.amazon.intent.SYNC";

    /**
     * A suffix is appended to the system screen-off action, so this is a different action string,
     * and a filter on the system action will not match it.
     */
    public static final String ACTION_CMS_SCREEN_OFF = Intent.ACTION_SCREEN_OFF + "_CMS_PROXY";

    /**
     * The four REMOTE_SETTINGS actions share one prefix and differ only in the outcome named at
     * the end.
     */
    public static final String REMOTE_SETTINGS_MODIFIED =
            "com.amazon.firelauncher.action.REMOTE_SETTINGS_MODIFIED";

    public static final String REMOTE_SETTINGS_UNMODIFIED =
            "com.amazon.firelauncher.action.REMOTE_SETTINGS_UNMODIFIED";

    public static final String REMOTE_SETTINGS_SYNC_FAILED =
            "com.amazon.firelauncher.action.REMOTE_SETTINGS_SYNC_FAILED";

    public static final String REMOTE_SETTINGS_SYNC_THROTTLED =
            "com.amazon.firelauncher.action.REMOTE_SETTINGS_SYNC_THROTTLED";

    public static final String MUSIC_UNLIMITED_BENEFIT_CHANGE_ACTION =
            "com.amazon.mp3.USER_BENEFIT_UPDATE";

    public static final String COR_PFM_CHANGE =
            "com.amazon.dcp.sso.broadcast.CORPFMHasChanged";

    public static final String PERIODIC_SYNC =
            "com.amazon.firelauncher.action.PERIODIC_SYNC";

    public static final String DEMO_RESET_ACTION = "com.amazon.firelauncher.action.DEMO_RESET";

    public static final String RECENCY_UPDATE_ACTION = "com.amazon.firelauncher.action.RECENCY_UPDATE";

    public static final String UPSELL_TAPPED_NOTIFICATION =
            "com.amazon.firelauncher.action.UPSELL_TAPPED_NOTIFICATION";
    /**
     * This reuses the platform connectivity constant instead of a new string, so it equals the
     * system action.
     */
    public static final String CONNECTIVITY_CHANGE = ConnectivityManager.CONNECTIVITY_ACTION;

    public static final String WEBLAB_UPDATE = "com.amazon.firelauncher.action.WEBLAB_UPDATE";

    /**
     * The private constructor prevents instantiation, so the class only holds constants.
     */
    private ActionConstants() {};
}
