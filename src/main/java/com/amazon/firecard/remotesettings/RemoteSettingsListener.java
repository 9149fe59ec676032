package com.amazon.firecard.remotesettings;

/**
 * Listener for RemoteSettings service data updates.
 */
public interface RemoteSettingsListener {
    /**
     * Called when the remote settings data has been loaded and is ready for access.
     */
    void onReady();

    /**
     * Called when settings has changed and key-value data may not be the same as before.
     */
    void onSettingsChanged();
}
