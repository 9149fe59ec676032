package com.amazon.firelauncher.appsgrid.manager;

import com.amazon.firelauncher.appsgrid.model.App;

import java.util.Collection;

/**
 * A generic provider of {@link App}s.
 */
public interface AppProvider {

    /**
     * @return a collection of {@link App}s.
     */
    Collection<App> getApps();
}
