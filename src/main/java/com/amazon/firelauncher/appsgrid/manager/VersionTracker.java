/*
 * Records the apps grid data version as 2 in the secure settings, and runs an upgrade handler when
 * the stored version is below 2 or absent.
 */
package com.amazon.firelauncher.appsgrid.manager;

import android.content.Context;
import android.provider.Settings;

class VersionTracker {

    private final Context context;

    VersionTracker(final Context context) {
        this.context = context;
    }

    public void updateVersion() {
        Settings.Secure.putInt(
                context.getContentResolver(),
                "firelauncher_appsgrid_version", 2);
    }

    public void doUpdate(final UpdateHandler handler) {
        int version;
        try {
            version = Settings.Secure.getInt(context.getContentResolver(),
                    "firelauncher_appsgrid_version");
            if (version < 2) {
                handler.update(version);
            }

        } catch (final Settings.SettingNotFoundException e) {
            // A missing setting is passed as -1, so a handler can tell a never-written version
            // from a stored 0 or 1.
            handler.update(-1);
        }
    }

    public interface UpdateHandler {
        void update(int oldVersion);
    }
}
