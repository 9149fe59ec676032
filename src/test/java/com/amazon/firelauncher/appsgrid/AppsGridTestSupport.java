package com.amazon.firelauncher.appsgrid;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.amazon.firelauncher.appsgrid.db.AppDbOpenHelper;
import com.amazon.firelauncher.appsgrid.manager.AppManager;
import com.amazon.firelauncher.appsgrid.manager.AppsGridPmSyncState;
import com.amazon.firelauncher.appsgrid.manager.LauncherShortcutManager;

import com.amazon.firecard.utility.ConcurrentCache;
import com.amazon.firecard.utility.account.MapAccessProvider;
import com.amazon.firelauncher.LauncherApp;
import com.amazon.identity.auth.device.api.MapStandIn;

import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up for the apps-grid tests: clears the process singletons that keep an earlier test's
 * application, installs launchable apps in Robolectric's package manager and waits for the
 * AppManager the app creates.
 */
final class AppsGridTestSupport {

    private AppsGridTestSupport() {
    }

    /** After a test: forgets the singletons and lets the next test's application configure the cloud client. */
    static void afterTest() throws Exception {
        resetSingletons();
        MapStandIn.clear();
        ReflectionHelpers.setStaticField(com.amazon.firecard.deviceclient.FireCardServiceClientConfiguration.class,
                "instance", null);
    }

    /** Forgets the singletons that hold a previous test's context. */
    static void resetSingletons() throws Exception {
        final AppsGrid.State state = AppsGrid.State.getInstance();
        final AppManager old = state.getAppManagerIfReady();
        if (old != null) {
            old.tearDown();
        }
        final Class<?> futureClass = Class.forName(AppsGrid.class.getName() + "$AppManagerFuture");
        final Constructor<?> futureCtor = futureClass.getDeclaredConstructor();
        futureCtor.setAccessible(true);
        setField(state, "appManagerFuture", futureCtor.newInstance());
        setField(state, "initStarted", false);
        setField(state, "isRestoring", false);
        setField(state, "metricsManager", null);
        ((List<?>) getField(state, "pendingCallbacks")).clear();
        ReflectionHelpers.setStaticField(AppsGrid.class, "shortcutsUpdater", null);
        ReflectionHelpers.setStaticField(com.amazon.firelauncher.LauncherPreferenceManager.class,
                "sharedPreferencesInstance", null);
        ReflectionHelpers.setStaticField(AppDbOpenHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(DefaultAppsGridWeblabState.class, "INSTANCE", null);
        ReflectionHelpers.setStaticField(AppsGridPmSyncState.class, "instance", null);
        ReflectionHelpers.setStaticField(RemovableStorageState.class, "instance", null);
        ReflectionHelpers.setStaticField(LauncherShortcutManager.class, "INSTANCE", null);
        final Object holder = ReflectionHelpers.getStaticField(LauncherAppsHelper.class, "SINGLETON_HOLDER");
        setField(holder, "instance", null);
        final Constructor<LauncherAppsHelper> helperCtor = LauncherAppsHelper.class.getDeclaredConstructor(Context.class);
        helperCtor.setAccessible(true);
        setField(holder, "creator", (kotlin.jvm.functions.Function1<Context, LauncherAppsHelper>) c -> {
            try {
                return helperCtor.newInstance(c);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /**
     * Signs an account in, as the app sees it through its account cache, and waits until the app
     * suppression settings (COR/PFM and remote settings) are ready: until then the launcher shows
     * no apps.
     */
    static void signInAndAwaitSettings(final LauncherApp app) throws Exception {
        // The app's start-up task builds its account cache on the background executor; a build still
        // running when the cache is replaced below would store its signed-out cache over the new one.
        final java.util.concurrent.CountDownLatch startUpDone = new java.util.concurrent.CountDownLatch(1);
        com.amazon.firelauncher.services.BackgroundExecutor.getInstance().execute(
                new com.amazon.firelauncher.services.PrioritizedRunnable() {
                    @Override
                    public void run() {
                        startUpDone.countDown();
                    }

                    @Override
                    public int getPriority() {
                        return 1; // after every task queued so far
                    }
                });
        for (int i = 0; i < 2000 && !startUpDone.await(30, TimeUnit.MILLISECONDS); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        }
        MapStandIn.clear();
        MapStandIn.setAccount("amzn1.account.t10");
        com.amazon.firecard.utility.PhoenixModules.MAP.setEnabledOverride(true);
        ReflectionHelpers.setStaticField(MapAccessProvider.class, "mapAccess", null);
        ReflectionHelpers.setStaticField(LauncherApp.class, "mapCache", null);
        ReflectionHelpers.setField(app, "mapAccess", null);
        ((ConcurrentCache<?, ?>) ReflectionHelpers.getField(app, "mComponents")).clear();
        ReflectionHelpers.setField(app, "appSuppressionSettingsCache", null);
        app.getMapCache().update();
        // Bounded by real time (the caches update on the app's background threads, slow on a loaded machine).
        for (int i = 0; i < 2000 && !"amzn1.account.t10".equals(app.getMapCache().getAccountId()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            Thread.sleep(30);
        }
        for (int i = 0; i < 2000 && !app.getAppSuppressionSettingsCache().isInitialized(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            Thread.sleep(30);
        }
        if (!"amzn1.account.t10".equals(app.getMapCache().getAccountId())
                || !app.getAppSuppressionSettingsCache().isInitialized()) {
            throw new AssertionError("account or app suppression settings not ready: map=" + app.getMapCache().customerAttributes().isInitialized()
                    + " account=" + app.getMapCache().getAccountId() + " arcus=" + app.getArcusCache().getArcusAccess(
                    com.amazon.firelauncher.arcus.LauncherArcusConfigs.getInstance(app).APP_SUPPRESSION_SETTINGS).isInitialized());
        }
    }

    /** Installs a package whose activity answers MAIN/LAUNCHER, as an installed launchable app. */
    static void installApp(final Context context, final String pkg, final String activity, final String label) {
        final ApplicationInfo appInfo = new ApplicationInfo();
        appInfo.packageName = pkg;
        appInfo.name = label;
        appInfo.nonLocalizedLabel = label;
        appInfo.sourceDir = "/data/app/" + pkg + "/base.apk";
        appInfo.enabled = true;
        final ActivityInfo activityInfo = new ActivityInfo();
        activityInfo.packageName = pkg;
        activityInfo.name = activity;
        activityInfo.nonLocalizedLabel = label;
        activityInfo.applicationInfo = appInfo;
        activityInfo.exported = true;
        activityInfo.enabled = true;
        final PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = pkg;
        packageInfo.applicationInfo = appInfo;
        packageInfo.activities = new ActivityInfo[] {activityInfo};
        packageInfo.lastUpdateTime = System.currentTimeMillis();
        shadowOf(context.getPackageManager()).installPackage(packageInfo);
        // The launcher asks for MAIN/LAUNCHER activities both for all packages and for one package.
        final android.content.pm.ResolveInfo resolve = new android.content.pm.ResolveInfo();
        resolve.activityInfo = activityInfo;
        final Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).removeResolveInfosForIntent(launcher, pkg);
        shadowOf(context.getPackageManager()).removeResolveInfosForIntent(new Intent(launcher).setPackage(pkg), pkg);
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(launcher, resolve);
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(launcher).setPackage(pkg), resolve);
    }

    /** Starts the AppManager as the app does and waits until its first sync is done. */
    static AppManager startAppManager(final Context context) throws Exception {
        AppsGrid.State.getInstance().init(context);
        final AppManager appManager = AppsGrid.State.getInstance().getAppManager().get(20, TimeUnit.SECONDS);
        awaitSync(appManager);
        return appManager;
    }

    /** Waits for the apps update thread and the AppManager's worker, then runs the main looper. */
    static void awaitSync(final AppManager appManager) throws Exception {
        for (int i = 0; i < 3; i++) {
            final java.util.concurrent.CountDownLatch latch = new java.util.concurrent.CountDownLatch(1);
            com.amazon.firelauncher.utils.ThreadManager.getInstance().executeAppsUpdateTask(latch::countDown);
            latch.await(20, TimeUnit.SECONDS);
            appManager.awaitAsyncWork();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Labels of the items in the main folder, in grid order. */
    static List<String> mainLabels(final AppManager appManager) {
        final List<String> labels = new ArrayList<>();
        for (final com.amazon.firelauncher.appsgrid.model.GridItem item : appManager.itemsInMainFolder()) {
            labels.add(item.label);
        }
        return labels;
    }

    /** Labels of a folder's items (a folder shows as [title: items]). */
    static List<String> labels(final java.util.Collection<com.amazon.firelauncher.appsgrid.model.GridItem> items) {
        final List<String> labels = new ArrayList<>();
        for (final com.amazon.firelauncher.appsgrid.model.GridItem item : items) {
            if (item instanceof com.amazon.firelauncher.appsgrid.model.Folder) {
                labels.add(item.label + ": " + labels(((com.amazon.firelauncher.appsgrid.model.Folder) item).items));
            } else {
                labels.add(item.label);
            }
        }
        return labels;
    }

    static Object getField(final Object target, final String name) throws Exception {
        final Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    static void setField(final Object target, final String name, final Object value) throws Exception {
        final Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
