/*
 * Reads override flags once from a private shared preferences file and exposes the chosen Weblab
 * domain through a lazily created singleton.
 */
package com.amazon.firelauncher.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.amazon.weblab.mobile.service.MobileWeblabDomain;

/**
 * Encapsulates settings that can be overridden through shared preferences.
 */
public class BuildTypeBasedConfigs {
    private static BuildTypeBasedConfigs sInstance;

    public static final String SHARED_PREFS_FILE_NAME = "BUILD_TYPE_OVERRIDE_PREFS";

    public final MobileWeblabDomain mobileWeblabDomain;

    /**
     * Gets a singleton instance of the BuildTypeBasedConfigs.
     */
    public static BuildTypeBasedConfigs getInstance(final Context context) {
        // Only the first caller's context is used to build the instance. Preference changes made
        // after creation are not seen by this instance.
        if (sInstance == null) {
            sInstance = new BuildTypeBasedConfigs(context);
        }

        return sInstance;
    }

    private BuildTypeBasedConfigs(final Context context) {
        SharedPreferences prefs =
            context.getApplicationContext().getSharedPreferences(SHARED_PREFS_FILE_NAME, Context.MODE_PRIVATE);

        // Either the "weblab" or the "all" flag set to true selects DEVELOPMENT. Missing keys
        // default to false, which gives PROD.
        final boolean weblabOverridden =
            prefs.getBoolean("weblab", false) || prefs.getBoolean("all", false);
        mobileWeblabDomain = weblabOverridden
            ? MobileWeblabDomain.DEVELOPMENT
            : MobileWeblabDomain.PROD;
    }
}
