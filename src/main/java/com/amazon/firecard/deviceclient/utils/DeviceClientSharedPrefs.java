package com.amazon.firecard.deviceclient.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Class to expose an instance of SharedPreferences to persist the local/remote state hashes.
 */
public final class DeviceClientSharedPrefs {

    /**
     * Returns an instance of the SharedPreferences object.
     *
     * @param context the application context
     * @return an instance of the shared preferences object
     */
    public static SharedPreferences getInstance(final Context context) {
        // The file name must stay stable. Renaming it drops the stored state hashes and the
        // registered flag. MODE_PRIVATE limits the file to this app.
        return context.getSharedPreferences("cloud_cards", Context.MODE_PRIVATE);
    }
}
