package com.amazon.firelauncher.appsgrid.ui;

import com.amazon.firelauncher.appsgrid.model.App;

/**
 * The LaunchingHandler lets classes that display apps know whether an app
 * is in the process of being launched.
 */
public interface LaunchingHandler {
    /**
     * Checks whether the given app is being launched.
     *
     * @param app being checked.
     * @return true if it should be shown/highlighted as being in the process of running.
     */
    boolean isBeingLaunched(App app);

}
