package com.amazon.firecard.arcus;

import android.content.Context;

/**
 * A listener for changes to ARCUS. This allows you to do processing after the values
 * are loaded from ARCUS or another source.
 */
public interface ArcusConfigAction {
    /**
     * Gets called when configuration is changed and synced, can be called when rules change as well. Use this for configuration changes that are needed when your app comes into foreground.
     */
    void onChanged(Context context, ConfigProvider configProvider);
    /**
     * Gets called when configuration is synced even when there isn't any change. Use this method for long running changes in the app.
     */
    void onSynced(Context context, ConfigProvider configProvider);
}
