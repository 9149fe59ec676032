package com.amazon.firecard.arcus;

import android.util.Log;

import com.amazon.firecard.arcus.debug.WritableSettings;
import com.amazon.firecard.remotesettings.RemoteSettingsAccess;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;

import org.json.JSONObject;

/**
 * Debug utilities for use in tests and from debug activities.
 *
 * Note: This class has to be separated from ArcusUtils to avoid a build dependency with debug only code.
 */
public final class ArcusDebugUtils {
    private static final String TAG = FireLog.getTag(ArcusDebugUtils.class);

    private ArcusDebugUtils() {}

    /**
     * Overwrite the current ARCUS configuration. Only takes effect in debug builds.
     *
     * @param remoteSettingsAccess an access object which describes the set to synchronize against.
     * @param configuration the ARCUS configuration to apply.
     */
    public static void overwriteConfiguration(RemoteSettingsAccess remoteSettingsAccess, JSONObject configuration) {
        // Outside debuggable builds this logs and returns without writing anything.
        if (!RuntimeUtils.isDebuggable()) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) { FireLog.e(TAG, "ArcusDebugUtils should only be used in debug builds"); }
            return;
        }
        // Checks the type before casting, so a wrong or null access object throws
        // IllegalArgumentException instead of ClassCastException.
        checkRemoteSettingsAccessType(remoteSettingsAccess, WritableSettings.class);
        ((WritableSettings) remoteSettingsAccess).overwriteSettings(configuration);
    }

    /**
     * Gets the current configuration JSON for the {@link RemoteSettingsAccess} object passed in. Use for debugging.
     *
     * @param remoteSettingsAccess an access object which describes the set to synchronize against.
     * @return The current configuration for the experimentation group. If there are any overrides for the experiment group they are factored in the result. A developer can save this JSON and re-apply it in their tests.
     */
    public static JSONObject getCurrentConfiguration(RemoteSettingsAccess remoteSettingsAccess) {
        if (!RuntimeUtils.isDebuggable()) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) { FireLog.e(TAG, "ArcusDebugUtils should only be used in debug builds"); }
        }
        // A null access object fails this check as well, because isInstance(null) is false.
        checkRemoteSettingsAccessType(remoteSettingsAccess, ConfigProvider.class);
        return ((ConfigProvider) remoteSettingsAccess).getCurrentConfiguration();
    }

    private static void checkRemoteSettingsAccessType(RemoteSettingsAccess remoteSettingsAccess, Class<?> type) {
        // Throws IllegalArgumentException naming the required type.
        if (!type.isInstance(remoteSettingsAccess)) {
            throw new IllegalArgumentException("This operation can only be done on an object of type " + type.getSimpleName());
        }
    }
}
