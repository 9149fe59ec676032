/*
 * Helpers for asking the sync framework to run the weblab sync adapter at once, bypassing the
 * provider's policy checks.
 */
package com.amazon.firelauncher.weblab.sync;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncRequest;
import android.os.Bundle;

import com.amazon.firelauncher.account.Accounts;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Utilities for working with weblab syncs.
 */
public class WeblabSyncUtils {

    public static final String WEBLAB_AUTHORITY = "com.amazon.firelauncher.weblab.provider";

    /**
     * A broadcast intent action indicating a weblab has been updated.
     */
    public static final String ACTION_FEATURE_CHANGED = "com.amazon.firelauncher.weblab.FEATURE_CHANGED";

    /**
     * Requests a single manual, expedited sync for the default account that may run on metered
     * networks. The action goes under __action, and an action WeblabSyncAdapter does not map,
     * unlike ACTION_FEATURE_CHANGED, is reported as Unknown.
     */
    public static void syncNow(final Context context, @Action String action) {
        final Bundle bundle = new Bundle();
        bundle.putString("__action", action);
        ContentResolver.requestSync(new SyncRequest.Builder()
                .setSyncAdapter(Accounts.getDefault(context), WEBLAB_AUTHORITY)
                .setExtras(bundle)
                .setDisallowMetered(false)
                .setExpedited(true)
                .setManual(true)
                .syncOnce()
                .build());
    }

    /**
     * Marks String parameters as sync actions. With SOURCE retention, nothing is kept in the class
     * file.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Action {
    }

    private WeblabSyncUtils() {
        // prevent instantiation
    }
}
