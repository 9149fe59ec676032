package com.amazon.firelauncher.reccardproducer.arcus;

import com.amazon.firelauncher.reccardproducer.settings.keys.Key;

/**
 * The key for arcus remote settings updates.
 */
public final class ArcusRemoteSettingsUpdateKey implements Key{

    /**
     * Get the value of the {@link com.amazon.firelauncher.reccardproducer.settings.keys.Key}
     * @return the string value at the current time
     */
    @Override
    public String value() {
        // A fixed string, so every instance of this key yields the same value.
        return "com.amazon.kindle.cms.ARCUS_REMOTE_SETTINGS_UPDATE";
    }
}
