package com.amazon.firelauncher.appsgrid.manager;

import com.amazon.firelauncher.appsgrid.model.App;

import java.util.Collection;

/**
 * Facade for {@link android.content.pm.PackageManager} interface methods.
 */
public interface PmFacade extends ActivityInfoProvider {

    /**
     * @return a collection of {@link App}(s) mapped to the {@link App}(s) currently installed on the device (but not necessarily enabled).
     */
    Collection<App> getAllApps();

    /**
     * @param pkg This is the target package.
     * @return a collection of {@link App}(s) mapped to the {@link App}(s) currently installed on the device (but not necessarily enabled) AND with matching package.
     */
    Collection<App> getAllApps(String pkg);

    /**
     * @return a collection of {@link App}(s) mapped to the {@link App}(s) currently installed on the device AND are considered launchable.
     */
    Collection<App> getMountedApps();

    /**
     * @param pkg This is the target package.
     * @return a collection of {@link App}(s) mapped to the {@link App}(s) currently installed on the device AND with matching package AND are considered launchable.
     */
    Collection<App> getMountedApps(String pkg);

}
