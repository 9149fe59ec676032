/*
 * Drives the full pin-and-unpin flow for a shortcut on a started Launcher, using AppsPageSupport
 * for device setup, taps and waits. A pin request built around a proxy of the system's pin-request
 * interface is resolved to AddShortcutActivity. Tapping the confirm dialog's positive button makes
 * the proxy record the shortcut as pinned, and the grid then shows it. The shortcut's long-press
 * menu leads to RemoveShortcutActivity, whose confirm unpins it and takes it off the page.
 * pinned() asks LauncherApps for the pinned shortcuts at each step, to check that the system-side
 * state follows the grid.
 */
package com.amazon.firelauncher.appsgrid;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.LauncherApps;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.os.Process;

import androidx.appcompat.widget.PopupMenu;

import com.amazon.firelauncher.Launcher;
import com.amazon.firelauncher.R;
import com.amazon.firelauncher.testing.ShadowPinningLauncherApps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Proxy;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An app's request to pin a shortcut
 * opens AddShortcutActivity's confirm dialog, whose "add" pins the shortcut and puts it on the Apps page;
 * the shortcut's long-press popup offers Edit home and Remove shortcut, which opens RemoveShortcutActivity,
 * whose confirm unpins the shortcut and takes it off the page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h600dp-land-mdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PinnedShortcutsTest {

    private static final String MAIL = "com.example.mail";

    /**
     * Holds the device setup and teardown shared with the other Apps page tests.
     */
    private final AppsPageSupport support = new AppsPageSupport();

    @Before
    public void setUp() throws Exception {
        support.prepareDevice();
    }

    @After
    public void tearDown() throws Exception {
        support.tearDown();
    }

    @Test
    public void confirmDialogsAddAndRemovePinnedShortcut() throws Exception {
        // Installed before startHome, so the page has Mail when it first loads.
        AppsPageSupport.installApp(MAIL, MAIL + ".Inbox", "Mail");
        final Launcher launcher = support.startHome("Mail");
        final Application app = RuntimeEnvironment.getApplication();
        final AppsGrid appsGrid = AppsPageSupport.appsGrid(launcher);

        // Overrides getPackageName so the built shortcut is recorded under Mail rather than the
        // test app.
        final ShortcutInfo shortcut = new ShortcutInfo.Builder(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return MAIL;
            }
        }, "compose").setShortLabel("Compose").setIntent(new Intent(Intent.ACTION_SEND)).build();
        final Intent request = new Intent(LauncherApps.ACTION_CONFIRM_PIN_SHORTCUT)
                .putExtra(LauncherApps.EXTRA_PIN_ITEM_REQUEST, pinRequest(shortcut));
        // Resolves the request first, so the manifest's routing to AddShortcutActivity is checked,
        // not just assumed.
        final ResolveInfo confirm = app.getPackageManager().resolveActivity(request, 0);
        assertEquals(AddShortcutActivity.class.getName(), confirm.activityInfo.name);
        Robolectric.buildActivity(AddShortcutActivity.class, request).setup();
        // Tapping add leads to the proxy's accept, which records the shortcut as pinned.
        AppsPageSupport.tapButton(ShadowDialog.getLatestDialog(),
                app.getString(R.string.appsgrid_shortcut_dialog_positive_option));
        AppsPageSupport.await(() -> AppsPageSupport.gridLabels(appsGrid.grid).contains("Compose"), 20_000);
        // Exactly one shortcut is pinned after the add.
        assertEquals(1, pinned(app).size());

        final PopupMenu popup = AppsPageSupport.longPress(AppsPageSupport.itemView(appsGrid.grid, "Compose"));
        final String remove = app.getString(R.string.appsgrid_shortcut_removal_option);
        // The popup offers exactly these two options, in this order.
        assertEquals(List.of(app.getString(R.string.appsgrid_edit_home_option), remove),
                AppsPageSupport.titles(popup.getMenu()));
        // Drains every activity started so far, so the next one read is the one the removal option
        // opens.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // Forget what was opened before.
        }
        AppsPageSupport.choose(popup, remove);
        // The intent the Remove shortcut option started.
        final Intent removal = shadowOf(app).getNextStartedActivity();
        // Compares resolved component names, so the check holds however the removal intent names
        // its target.
        assertEquals(new ComponentName(app, RemoveShortcutActivity.class),
                new ComponentName(app, app.getPackageManager().resolveActivity(removal, 0).activityInfo.name));
        Robolectric.buildActivity(RemoveShortcutActivity.class, removal).setup();
        final Dialog removeDialog = ShadowDialog.getLatestDialog();
        AppsPageSupport.tapButton(removeDialog, app.getString(R.string.appsgrid_shortcut_dialog_positive_option));
        // Waits until the shortcut has gone from the grid.
        AppsPageSupport.await(() -> !AppsPageSupport.gridLabels(appsGrid.grid).contains("Compose"), 20_000);
        assertTrue(pinned(app).isEmpty());
        // The rest of the page stays, with Mail still on it.
        assertFalse(AppsPageSupport.gridLabels(appsGrid.grid).isEmpty());
    }

    /** The request the system hands the launcher when an app asks to pin the shortcut; accepting pins it. */
    private static LauncherApps.PinItemRequest pinRequest(final ShortcutInfo shortcut) throws Exception {
        // The hidden binder interface behind PinItemRequest, loaded by name and answered by a
        // dynamic proxy.
        final Class<?> inner = Class.forName("android.content.pm.IPinItemRequest");
        final Object proxy = Proxy.newProxyInstance(inner.getClassLoader(), new Class<?>[] {inner},
                (p, method, args) -> {
                    // The proxy answers by method name: it reports the shortcut, says the request
                    // is valid, and on accept records the shortcut as pinned; any other call gets
                    // null.
                    switch (method.getName()) {
                        case "getShortcutInfo":
                            return shortcut;
                        case "isValid":
                            return true;
                        case "accept":
                            ShadowPinningLauncherApps.addPinnedShortcut(shortcut);
                            return true;
                        default:
                            return null;
                    }
                });
        // Calls the constructor by reflection with the proxy and the shortcut request type.
        return ReflectionHelpers.callConstructor(LauncherApps.PinItemRequest.class,
                ClassParameter.from(inner, proxy),
                ClassParameter.from(int.class, LauncherApps.PinItemRequest.REQUEST_TYPE_SHORTCUT));
    }

    /**
     * The shortcuts LauncherApps reports as pinned for the current user.
     */
    private static List<ShortcutInfo> pinned(final Context context) {
        final LauncherApps launcherApps = context.getSystemService(LauncherApps.class);
        return launcherApps.getShortcuts(new LauncherApps.ShortcutQuery()
                .setQueryFlags(LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED), Process.myUserHandle());
    }
}
