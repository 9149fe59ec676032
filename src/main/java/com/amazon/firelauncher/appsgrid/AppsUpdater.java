/*
 * Turns package monitor callbacks and explicit sync or reload requests into small Runnable
 * commands and hands each one to ThreadManager's apps-update executor, so the calling thread only
 * logs and builds the command. Each command holds the shared AppManager and, when it runs, calls
 * exactly one AppManager method: addPackage, removePackage, updatePackage, makePackageUnavailable,
 * initAppData or fullSync. Batched availability callbacks are split into one command per package
 * name.
 */
package com.amazon.firelauncher.appsgrid;

import androidx.annotation.NonNull;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.appsgrid.manager.AppManager;
import com.amazon.firelauncher.utils.ThreadManager;

import java.util.List;
import java.util.Objects;

/**
 * Responsible for wiring into app installation notifications, and updating our
 * app model when we are notified of app installations/removals.
 */
class AppsUpdater implements PackageMonitor.Listener {

    private static final String TAG = FireLog.getTag(AppsUpdater.class);
    private final AppManager appManager;
    /**
     * Executor source obtained once at construction; every public method submits its work through
     * it instead of calling AppManager directly.
     */
    private final ThreadManager threadManager = ThreadManager.getInstance();

    AppsUpdater(@NonNull final AppManager appManager) {
        this.appManager = appManager;
    }


    /**
     * Queues a FullSyncAppsCommand, which calls appManager.fullSync(false, false) on the executor;
     * reloadAll differs only in queuing initAppData instead.
     */
    public void fullSync() {
        if (FireLog.isLoggable(TAG, FireLog.DEBUG)) {
            FireLog.d(TAG, "fullSync()");
        }
        threadManager.executeAppsUpdateTask(new FullSyncAppsCommand(appManager));
    }

    public void reloadAll() {
        if (FireLog.isLoggable(TAG, FireLog.DEBUG)) {
            FireLog.d(TAG, "reloadAll()");
        }
        threadManager.executeAppsUpdateTask(new InitAppManagerCommand(appManager));
    }

    @Override
    public void onPackageRemoved(final String packageName) {
        if (FireLog.isLoggable(TAG, FireLog.DEBUG)) {
            FireLog.d(TAG, "onPackageRemoved('" + packageName + "')");
        }
        threadManager.executeAppsUpdateTask(new RemovePackageCommand(packageName, appManager));
    }

    @Override
    public void onPackageAdded(final String packageName) {
        if (FireLog.isLoggable(TAG, FireLog.DEBUG)) {
            FireLog.d(TAG, "onPackageAdded('" + packageName + "')");
        }
        threadManager.executeAppsUpdateTask(new AddPackageCommand(packageName, appManager));
    }

    @Override
    public void onPackageChanged(final String packageName) {
        if (FireLog.isLoggable(TAG, FireLog.DEBUG)) {
            FireLog.d(TAG, "onPackageChanged('" + packageName + "')");
        }
        threadManager.executeAppsUpdateTask(new UpdatePackageCommand(packageName, appManager));
    }

    @Override
    public void onPackagesAvailable(final List<String> packageNames, final boolean reinstall) {
        if (FireLog.isLoggable(TAG, FireLog.DEBUG)) {
            FireLog.d(TAG, "onPackagesAvailable packages: " + packageNames + ", replacing: "
                    + reinstall);
        }
        // A null or empty list queues nothing; otherwise each name is routed through
        // onPackageChanged, so packages becoming available are handled as updates, and the
        // reinstall flag only affects the log line.
        if (packageNames != null && !packageNames.isEmpty()) {
            for (final String packageName : packageNames) {
                onPackageChanged(packageName);
            }
        }
    }

    @Override
    public void onPackagesUnavailable(final List<String> packageNames, final boolean reinstall) {
        if (FireLog.isLoggable(TAG, FireLog.DEBUG)) {
            FireLog.d(TAG, "onPackagesUnavailable packages: " + packageNames + ", replacing: "
                    + reinstall);
        }
        // Unlike onPackagesAvailable, a reinstall batch is ignored entirely, so packages that are
        // about to come back are never marked unavailable; for example a list of two names with
        // reinstall false queues two MakePackageUnavailableCommand tasks.
        if (packageNames == null || packageNames.isEmpty() || reinstall) {
            return;
        }
        for (final String packageName : packageNames) {
            threadManager.executeAppsUpdateTask(new MakePackageUnavailableCommand(packageName, appManager));
        }
    }

    /**
     * Base for all commands: holds the package name and AppManager captured when the command is
     * built, so run works with the values passed at the moment the callback fired.
     */
    private static abstract class AppUpdateCommand implements Runnable {
        final String pkg;
        final AppManager appManager;

        public AppUpdateCommand(@NonNull String pkg,
                                @NonNull AppManager appManager) {
            // Fails with NullPointerException while the command is being built on the caller's
            // thread, rather than later inside the executor.
            Objects.requireNonNull(pkg, "Expected non-null package name");
            Objects.requireNonNull(appManager, "Expected non-null appManager");
            this.appManager = appManager;
            this.pkg = pkg;
        }
    }

    private static class AddPackageCommand extends AppUpdateCommand {

        public AddPackageCommand(@NonNull String pkg,
                                 @NonNull AppManager appManager) {
            super(pkg, appManager);
        }

        @Override
        public void run() {
            appManager.addPackage(pkg);
        }
    }

    private static class InitAppManagerCommand extends AppUpdateCommand {

        public InitAppManagerCommand(@NonNull AppManager appManager) {
            // run only calls initAppData, so the package name given to the base constructor is
            // never read by this command; FullSyncAppsCommand does the same.
            super("", appManager);
        }

        @Override
        public void run() {
            appManager.initAppData();
        }
    }

    private static class RemovePackageCommand extends AppUpdateCommand {

        public RemovePackageCommand(@NonNull String pkg,
                                    @NonNull AppManager appManager) {
            super(pkg, appManager);
        }

        @Override
        public void run() {
            appManager.removePackage(pkg);
        }
    }

    private static class UpdatePackageCommand extends AppUpdateCommand {

        public UpdatePackageCommand(@NonNull String pkg,
                                    @NonNull AppManager appManager) {
            super(pkg, appManager);
        }

        @Override
        public void run() {
            appManager.updatePackage(pkg);
        }
    }

    private static class FullSyncAppsCommand extends AppUpdateCommand {

        public FullSyncAppsCommand(@NonNull AppManager appManager) {
            super("", appManager);
        }

        @Override
        public void run() {
            // Both boolean arguments are passed as false; their meaning is defined by
            // AppManager.fullSync.
            appManager.fullSync(false, false);
        }
    }

    private static class MakePackageUnavailableCommand extends AppUpdateCommand {

        public MakePackageUnavailableCommand(@NonNull String pkg,
                                             @NonNull AppManager appManager) {
            super(pkg, appManager);
        }

        @Override
        public void run() {
            // Created once per name from onPackagesUnavailable, and only when the batch is not a
            // reinstall.
            appManager.makePackageUnavailable(pkg);
        }
    }
}
