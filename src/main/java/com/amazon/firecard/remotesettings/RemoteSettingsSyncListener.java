package com.amazon.firecard.remotesettings;

/**
 * Listener that receives results of RemoteSettings syncs
 */
public interface RemoteSettingsSyncListener {
    /**
     * Sync process has succeeded.
     *
     * @param fullFlush If true, settings are being replaced entirely, and should be considered
     *   completely unrelated to prior settings.
     */
    void onSuccess(boolean fullFlush);

    /**
     * Last sync attempt has failed, settings stand as-is.
     */
    void onFailure();

    /**
     * Sync returned a throttle result.
     * @param retryHintMillis Time in ms after throttle begins that sync should be retried.
     */
    void onThrottled(long retryHintMillis);
}
