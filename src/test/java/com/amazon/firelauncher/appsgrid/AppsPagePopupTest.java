/*
 * One test that long-presses Mail and takes each popup entry in turn. AppsPageSupport.longPress
 * clears the popup handler's registered list first and returns the newest popup, so every action
 * gets a fresh popup. A settings details activity is registered with the package manager, and the
 * test expects the App info intent to name that component. Started intents are drained before the
 * first long press; Uninstall is awaited with peek so that the wait does not consume the intent it
 * checks. Edit mode turned on by the last entry is ended in tearDown.
 */
package com.amazon.firelauncher.appsgrid;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.provider.Settings;

import androidx.appcompat.widget.PopupMenu;

import com.amazon.firelauncher.Launcher;
import com.amazon.firelauncher.LauncherState;
import com.amazon.firelauncher.R;
import com.amazon.firelauncher.animation.AnimationDisableTestHook;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A long press on an app opens the popup with Edit home, App info and Uninstall; App info
 * opens the app's details in Settings, Uninstall asks the system to delete the package and Edit home starts
 * edit mode. (Remove shortcut, the shortcut's entry, is in {@link PinnedShortcutsTest}.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h600dp-land-mdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppsPagePopupTest {

    /**
     * Holds the card service and controller of this run; a new instance comes with each test
     * object.
     */
    private final AppsPageSupport support = new AppsPageSupport();

    @Before
    public void setUp() throws Exception {
        // Edit mode wobbles the icons for ever; the launcher's test hook keeps them still.
        AnimationDisableTestHook.setAnimationsDisabled(true);
        // Comes after the animation hook and before the application is created.
        support.prepareDevice();
    }

    @After
    public void tearDown() throws Exception {
        // Edit home leaves edit mode on, so it is ended here before the screen is destroyed.
        if (LauncherState.getEditModeController().isEditMode()) {
            LauncherState.getEditModeController().endEditMode();
        }
        support.tearDown();
        AnimationDisableTestHook.setAnimationsDisabled(false);
    }

    @Test
    public void longPressPopupActionsDoWhatTheySay() throws Exception {
        AppsPageSupport.installApp("com.example.mail", "com.example.mail.Inbox", "Mail");
        final Launcher launcher = support.startHome("Mail");
        final Application app = RuntimeEnvironment.getApplication();
        // The system settings screen that shows an app's details.
        final ActivityInfo details = new ActivityInfo();
        details.packageName = "com.android.settings";
        details.name = "com.android.settings.applications.InstalledAppDetails";
        details.exported = true;
        // Without this activity the details intent would have no component to match the one
        // asserted below.
        shadowOf(app.getPackageManager()).addOrUpdateActivity(details);
        final AppsGrid appsGrid = AppsPageSupport.appsGrid(launcher);
        // Each call removes one intent; afterwards the queue holds only what the popup starts.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // Forget what the start opened.
        }

        PopupMenu popup = AppsPageSupport.longPress(AppsPageSupport.itemView(appsGrid.grid, "Mail"));
        final String appInfo = launcher.getString(R.string.appsgrid_app_info_option);
        final String uninstall = launcher.getString(R.string.appsgrid_app_uninstall_option);
        final String editHome = launcher.getString(R.string.appsgrid_edit_home_option);
        // Checks the exact order of the entries, not just that they are present.
        assertEquals(List.of(editHome, appInfo, uninstall), AppsPageSupport.titles(popup.getMenu()));

        // choose runs the entry's identifier action, as a tap on its row does, then idles 300 ms.
        AppsPageSupport.choose(popup, appInfo);
        final Intent info = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, info.getAction());
        assertEquals("package:com.example.mail", info.getDataString());
        assertEquals(new ComponentName(details.packageName, details.name), info.getComponent());

        // A new long press for each entry; longPress empties the list first, so the popup returned
        // is the one this press opened.
        popup = AppsPageSupport.longPress(AppsPageSupport.itemView(appsGrid.grid, "Mail"));
        AppsPageSupport.choose(popup, uninstall);
        // The delete intent may only be started after the looper runs; peek waits without taking
        // it off the queue.
        AppsPageSupport.await(() -> shadowOf(app).peekNextStartedActivity() != null, 10_000);
        final Intent delete = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.example.mail", delete.getDataString());

        popup = AppsPageSupport.longPress(AppsPageSupport.itemView(appsGrid.grid, "Mail"));
        AppsPageSupport.choose(popup, editHome);
        // Only the controller's state is checked; whether the icons move is not, since animations
        // are off.
        assertTrue(LauncherState.getEditModeController().isEditMode());
    }
}
