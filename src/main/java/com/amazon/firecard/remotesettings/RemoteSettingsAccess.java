package com.amazon.firecard.remotesettings;

import java.util.List;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Provides access to the RemoteSettings Service for reading values and receiving updates.
 */
public interface RemoteSettingsAccess {
    /**
     * Update the RemoteSettings data to the newest version.
     * If the return status is THROTTLED, no refresh was attempted, and the caller can assume the
     * RemoteSettings subsystem handled whatever sync was desired.
     * See {@link #clearThrottle} to clear the throttle so the next sync attempt will actually
     * update settings.
     * @return A future that will contain the result of the sync attempt.
     */
    Future<SyncResult> sync();

    /**
     * Add a settings listener.
     * When the data is ready for access, the listener will be immediately called (on the same,
     * calling thread).
     *
     * @param listener Listener to be called after the RemoteSettings data is ready for
     * access. If the data is already ready when registered, the listener will be invoked
     * immediately, via the calling thread.
     */
    void addSettingsListener(RemoteSettingsListener listener);

    /**
     * Removes a settings listener.
     *
     * @param listener Listener that was previously registered by using {@link
     * #addSettingsListener}.
     */
    void removeSettingsListener(RemoteSettingsListener listener);

    /**
     * Add a sync listener.
     *
     * @param listener Listener to be called after the RemoteSettings sync is ready.
     */
    void addSyncListener(RemoteSettingsSyncListener listener);

    /**
     * Remove a sync listener.
     *
     * @param listener Listener that was previously registered by using {@link
     * #addSyncListener}.
     */
    void removeSyncListener(RemoteSettingsSyncListener listener);

    /**
     * Is the RemoteSettings data initialized and ready for access?
     * @return True if it is ready and settings can be retrieved.
     */
    boolean isInitialized();

    /**
     * If a sync request was throttled, this will clear the throttle, resetting the throttling timer
     * so that the next sync request is guaranteed to go through.
     */
    void clearThrottle();


    // Config getters.

    boolean getBoolean(String key, boolean defaultValue);
    /**
     * Each getter takes the value to return when the key has no usable value. In
     * SimpleRemoteSettings a stored value of the wrong type also yields this default.
     */
    String getString(String key, String defaultValue);
    List<String> getStringList(String key, List<String> defaultValue);
    long getLong(String key, long defaultValue);
    JSONObject getJsonObject(String key, JSONObject defaultValue);
    JSONArray getJsonArray(String key, JSONArray defaultValue);

    /**
     * SimpleSyncResult reports settingsHaveChanged as false for every status except SUCCESS
     * created with changed set to true.
     */
    interface SyncResult {
        /**
         * A THROTTLED status means no refresh was attempted.
         */
        enum Status {
            /**
             * The operation succeeded.
             */
            SUCCESS,

            /**
             * The operation failed.
             */
            FAILURE,

            /**
             * The operation is currently throttled.
             * No further action will be taken. In general, consumers can ignore this result type.
             */
            THROTTLED,
        }

        /**
         * Returns the sync operation status.
         * @return The current status.
         */
        Status status();

        /**
         * If settings have changed between previous settings and the settings just downloaded.
         * @return Whether or not the updated settings differ from the previous ones.
         */
        boolean settingsHaveChanged();
    }
}
