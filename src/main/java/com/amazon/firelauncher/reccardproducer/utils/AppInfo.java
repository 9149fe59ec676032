package com.amazon.firelauncher.reccardproducer.utils;

import android.content.Context;

/* Get general application information */
public class AppInfo {
    private final Context context;

    public AppInfo(Context context) {
        this.context = context;
    }

    /* package name for the application */
    public String packageName() {
        return context.getPackageName();
    }

    /* APK version code (not version name) */
    public Integer version() throws Exception {
        try {
            return context.getPackageManager().getPackageInfo(packageName(), 0).versionCode;
        } catch (Exception e) {
            // Wraps any lookup failure, including a missing package, in a plain Exception and
            // keeps the cause.
            throw new Exception("Error getting application version", e);
        }
    }
}
