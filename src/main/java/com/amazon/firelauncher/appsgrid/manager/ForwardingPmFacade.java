package com.amazon.firelauncher.appsgrid.manager;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.appsgrid.CollectionUtils;
import com.amazon.firelauncher.appsgrid.model.App;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/**
 * A PmFacade that forwards to the PackageManager and adds apps that may be found on the SD card
 */
public class ForwardingPmFacade implements PmFacade {
    private static final String TAG = FireLog.getTag(ForwardingPmFacade.class);

    private final PackageManagerHelper packageManagerHelper;
    private final AppProvider potentialSdCardAppsProvider;

    public ForwardingPmFacade(PackageManagerHelper packageManagerHelper,
                              AppProvider potentialSdCardAppsProvider) {
        this.packageManagerHelper = packageManagerHelper;
        this.potentialSdCardAppsProvider = potentialSdCardAppsProvider;
    }

    @Override
    public Collection<App> getAllApps() {
        // The public no-argument form always loads resources (skipResourceLoading is false).
        return getAllApps(false);
    }

    @Override
    public Collection<App> getAllApps(String component) {
        // A null or empty component returns an empty list without querying the package manager.
        if (TextUtils.isEmpty(component)) {
            return Collections.emptyList();
        }

        // Spin up a background thread to get potential SD card apps - filter to just the package
        // name that we are interested in
        Collection<App> potentialSdCardApps = CollectionUtils.filter(potentialSdCardAppsProvider.getApps(), new CollectionUtils.Predicate<App>() {
            @Override
            public boolean p(App app) {
                // Only apps whose package name exactly equals the component string are kept.
                return app.packageName.equals(component);
            }
        });
        final SdCardAppLoaderThread sdCardAppLoaderThread = new SdCardAppLoaderThread(packageManagerHelper.getPackageManager(), potentialSdCardApps);
        // Started before the package manager query so the SD card scan runs concurrently with it.
        sdCardAppLoaderThread.start();

        // Get the actual PM apps
        Collection<App> actualPmApps = new ArrayList<>(packageManagerHelper.loadAllLaunchableApps(component).values());
        addSdCardAppsToPmApps(sdCardAppLoaderThread, actualPmApps);

        return actualPmApps;
    }

    @Override
    public Collection<App> getMountedApps() {
        // Unlike getAllApps, no SD card apps are merged in, and the map's values view is returned
        // as is.
        return packageManagerHelper.loadAllLaunchableApps().values();
    }

    @Override
    public Collection<App> getMountedApps(String component) {
        if (TextUtils.isEmpty(component)) {
            return Collections.emptyList();
        }
        return packageManagerHelper.loadAllLaunchableApps(component).values();
    }

    private Collection<App> getAllApps(boolean skipResourceLoading) {
        if (FireLog.isLoggable(TAG, FireLog.INFO)) {
            FireLog.i(TAG, "getAllApps, skipResourceLoading=" + skipResourceLoading);
        }

        // Spin up a background thread to get potential SD card apps
        final SdCardAppLoaderThread sdCardAppLoaderThread = new SdCardAppLoaderThread(packageManagerHelper.getPackageManager(), potentialSdCardAppsProvider.getApps());
        sdCardAppLoaderThread.start();

        // Get the actual PM apps
        Collection<App> actualPmApps = new ArrayList<>(packageManagerHelper.loadAllLaunchableApps(skipResourceLoading).values());
        addSdCardAppsToPmApps(sdCardAppLoaderThread, actualPmApps);
        if (FireLog.isLoggable(TAG, FireLog.DEBUG)) {
            FireLog.d(TAG, "found #" + actualPmApps.size() + " apps");
        }

        return actualPmApps;
    }

    @Override
    public ActivityInfo getActivityInfo(App app) {
        if (app == null) {
            return null;
        }

        try {
            return packageManagerHelper.getPackageManager().getActivityInfo(app.getComponentName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            // The top stack frame is dropped from the logged trace; that frame appears in the
            // message only in its obscured form.
            final StackTraceElement[] newStack = Arrays.copyOfRange(e.getStackTrace(), 1, e.getStackTrace().length);
            final StackTraceElement firstElement = e.getStackTrace()[0];
            String fileWithMethod = RuntimeUtils.obscure(firstElement);
            e.setStackTrace(newStack);
            if (FireLog.isLoggable(TAG, FireLog.ERROR)) {
                FireLog.e(TAG, "Could not get activity info " + fileWithMethod, e);
            }
        }

        // Also reached for a null app or a name that is not found; callers must handle null.
        return null;
    }

    /**
     * Wait for the potential SD card hosted apps, then add any that are not already present to
     * the given list.
     * @param sdCardAppLoaderThread the loader thread that was started at the start of the calling function
     * @param actualPmApps the list of apps to add apps to
     */
    private void addSdCardAppsToPmApps(SdCardAppLoaderThread sdCardAppLoaderThread, Collection<App> actualPmApps) {
        try {
            // Add SD card apps to the list if they are not already present
            for (App sdCardApp : sdCardAppLoaderThread.getResult()) {
                if (!actualPmApps.contains(sdCardApp)) {
                    actualPmApps.add(sdCardApp);
                }
            }
        } catch (Exception e) {
            if (FireLog.isLoggable(TAG, FireLog.ERROR)) {
                FireLog.e(TAG, "Could not get apps that are to be found on the SD card", e);
            }
        }
    }
}
