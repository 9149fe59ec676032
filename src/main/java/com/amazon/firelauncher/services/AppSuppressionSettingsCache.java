/*
 * Settings cache that also answers whether a given app is suppressed.
 */
package com.amazon.firelauncher.services;

import com.amazon.firelauncher.appsgrid.model.App;

public interface AppSuppressionSettingsCache extends CorPfmSettingsCache {
    boolean isSuppressed(App app);
}
