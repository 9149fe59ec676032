package com.amazon.firelauncher.appsgrid;

import android.app.ActivityThread;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.amazon.firelauncher.templatedatasources.LauncherTestCards;
import com.amazon.firecard.consumerapi.LocalConsumerApiServer;
import com.amazon.firecard.deviceclient.FireCardServiceClientConfiguration;
import com.amazon.firecard.deviceclient.clients.ConsumerApiRequestFactory;
import com.amazon.firelauncher.Launcher;
import com.amazon.firelauncher.R;
import com.amazon.firelauncher.appsgrid.deliveries.DeliveriesAppsGrid;
import com.amazon.firelauncher.appsgrid.ui.GridView;
import com.amazon.firelauncher.download.DownloadDataManager;
import com.amazon.firelauncher.sis.SisRequest;
import com.amazon.identity.auth.device.api.MapStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the launcher's home screen on a signed-in device, as the launcher does after set-up, and finds
 * its Apps page. Set-up happens before the (lazily created) application exists: the sign-in library and
 * account, the app store (without it every non-system app is hidden) and the launchable apps. The tests
 * using it run with {@code @LazyApplication(ON)}.
 */
final class AppsPageSupport {

    static final String APP_STORE = "com.amazon.venezia";

    private LocalConsumerApiServer cardService;
    private ActivityController<Launcher> controller;

    /** Sets the device up; call before anything touches the application. */
    void prepareDevice() throws IOException {
        final PackageManager packageManager = systemPackageManager();
        shadowOf(packageManager).addSystemSharedLibraryName("com.fireos.sdk.mapclientlib");
        MapStandIn.clear();
        MapStandIn.setAccount("amzn1.account.T10B");
        MapStandIn.setCustomerAttribute("amzn1.account.T10B", "COR", "US");
        MapStandIn.setCustomerAttribute("amzn1.account.T10B", "PFM", "ATVPDKIKX0DER");
        cardService = new LocalConsumerApiServer();
        System.setProperty(ConsumerApiRequestFactory.ENDPOINT_PROPERTY, cardService.endpoint());
        System.setProperty(SisRequest.HOST_PROPERTY, "127.0.0.1");
        final PackageInfo appStore = new PackageInfo();
        appStore.packageName = APP_STORE;
        appStore.applicationInfo = new ApplicationInfo();
        appStore.applicationInfo.packageName = APP_STORE;
        appStore.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        shadowOf(packageManager).installPackage(appStore);
    }

    /**
     * Installs a launchable app whose APK lies at apkPath (an app on a removed SD card has its APK
     * path pointing at nothing).
     */
    static void installApp(final String pkg, final String activity, final String label, final String apkPath) {
        final PackageManager packageManager = systemPackageManager();
        final ApplicationInfo appInfo = new ApplicationInfo();
        appInfo.packageName = pkg;
        appInfo.name = label;
        appInfo.nonLocalizedLabel = label;
        appInfo.sourceDir = apkPath;
        final ActivityInfo activityInfo = new ActivityInfo();
        activityInfo.packageName = pkg;
        activityInfo.name = activity;
        activityInfo.nonLocalizedLabel = label;
        activityInfo.applicationInfo = appInfo;
        activityInfo.exported = true;
        final PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = pkg;
        packageInfo.applicationInfo = appInfo;
        packageInfo.lastUpdateTime = System.currentTimeMillis();
        shadowOf(packageManager).installPackage(packageInfo);
        shadowOf(packageManager).addOrUpdateActivity(activityInfo);
        final IntentFilter launchable = new IntentFilter(Intent.ACTION_MAIN);
        launchable.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(packageManager).addIntentFilterForActivity(new ComponentName(pkg, activity), launchable);
    }

    /** Installs a launchable app whose APK is present. */
    static void installApp(final String pkg, final String activity, final String label) throws IOException {
        final File apk = File.createTempFile(pkg, ".apk");
        apk.deleteOnExit();
        installApp(pkg, activity, label, apk.getAbsolutePath());
    }

    /** Opens the home screen from the HOME intent and waits until the Apps page shows the labels. */
    Launcher startHome(final String... labels) throws Exception {
        LauncherTestCards.putDownloadService();
        final Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        controller = Robolectric.buildActivity(Launcher.class, home).setup();
        final Launcher launcher = controller.get();
        await(() -> {
            final List<String> shown = gridLabels(appsGrid(launcher).grid);
            for (final String label : labels) {
                if (!shown.contains(label)) {
                    return false;
                }
            }
            return true;
        }, 60_000);
        return launcher;
    }

    /** Closes the home screen, forgets the grid the process holds and opens HOME again, which reads the grid back. */
    Launcher restartHome(final String... labels) throws Exception {
        controller.pause().stop().destroy();
        AppsGridTestSupport.resetSingletons();
        return startHome(labels);
    }

    /** Closes the home screen and forgets what the run left in the process. */
    void tearDown() throws Exception {
        if (controller != null) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // The screen may already be gone.
            }
        }
        RemovableStorageState.clearRemovableStorageStateOverride();
        AppsGridTestSupport.afterTest();
        ReflectionHelpers.setStaticField(FireCardServiceClientConfiguration.class, "instance", null);
        ReflectionHelpers.setStaticField(DownloadDataManager.class, "instance", null);
        System.clearProperty(ConsumerApiRequestFactory.ENDPOINT_PROPERTY);
        System.clearProperty(SisRequest.HOST_PROPERTY);
        if (cardService != null) {
            cardService.close();
        }
    }

    /** The Apps page fragment of the home screen. */
    static AppsGrid appsGrid(final FragmentActivity activity) {
        for (final Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DeliveriesAppsGrid) {
                return (AppsGrid) fragment;
            }
        }
        throw new AssertionError("no Apps page");
    }

    /** The labels the grid shows, in order. */
    static List<String> gridLabels(final ViewGroup grid) {
        final List<String> labels = new ArrayList<>();
        if (grid == null) {
            return labels;
        }
        for (int i = 0; i < grid.getChildCount(); i++) {
            final TextView text = grid.getChildAt(i).findViewById(R.id.grid_item_text);
            if (text != null && text.getText() != null && text.getText().length() > 0) {
                labels.add(text.getText().toString());
            }
        }
        return labels;
    }

    /** The grid item view showing the label. */
    static View itemView(final GridView grid, final String label) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            final TextView text = grid.getChildAt(i).findViewById(R.id.grid_item_text);
            if (text != null && label.contentEquals(text.getText())) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError(label + " not in " + gridLabels(grid));
    }

    /** Long-presses the item view and returns the popup it opens. */
    static androidx.appcompat.widget.PopupMenu longPress(final View itemView) throws Exception {
        final List<?> popups = ReflectionHelpers.getField(
                com.amazon.firecard.view.utils.PopupMenuHandler.getInstance(), "registeredPopupMenus");
        popups.clear();
        itemView.performLongClick();
        await(() -> !popups.isEmpty(), 10_000);
        return (androidx.appcompat.widget.PopupMenu) popups.get(popups.size() - 1);
    }

    /** The titles of the popup's entries, in order. */
    static List<String> titles(final android.view.Menu menu) {
        final List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            titles.add(String.valueOf(menu.getItem(i).getTitle()));
        }
        return titles;
    }

    /** Taps the popup entry of the given title, as a tap on its row does. */
    static void choose(final androidx.appcompat.widget.PopupMenu popup, final String title) throws Exception {
        final android.view.Menu menu = popup.getMenu();
        final int index = titles(menu).indexOf(title);
        if (index < 0) {
            throw new AssertionError(title + " not in " + titles(menu));
        }
        menu.performIdentifierAction(menu.getItem(index).getItemId(), 0);
        idle(300);
    }

    /** Taps the dialog's button that shows the text. */
    static void tapButton(final android.app.Dialog dialog, final String text) throws Exception {
        final View button = findText(dialog.getWindow().getDecorView(), text);
        if (button == null) {
            throw new AssertionError("no button " + text);
        }
        button.performClick();
        idle(300);
    }

    private static View findText(final View view, final String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())
                && view.getVisibility() == View.VISIBLE) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                final View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the main looper for the given real time, its clock moving along (the launcher never idles). */
    static void idle(final long millis) throws InterruptedException {
        final long end = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(millis);
        do {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        } while (System.nanoTime() < end);
    }

    /** Runs the main looper until the condition holds; fails after the timeout. */
    static void await(final Callable<Boolean> condition, final long timeoutMillis) throws Exception {
        final long end = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(timeoutMillis);
        while (!condition.call()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("condition not met in " + timeoutMillis + " ms");
            }
            idle(100);
        }
    }

    private static PackageManager systemPackageManager() {
        return ((Context) ((ActivityThread) RuntimeEnvironment.getActivityThread()).getSystemContext())
                .getPackageManager();
    }
}
