/*
 * Starts the real Launcher from the HOME intent on a signed-in device whose welcome tutorial and
 * any chosen other tutorials are already stored as completed. It then triggers an education popup
 * the way the device does and clicks its Done view. startHome writes the account and completion
 * flags, focus waits for the launcher's asynchronous state before toggling window focus, popupView
 * searches every window the window manager holds, and completed reads the stored flag. Which types
 * are pre-completed picks the popup: none for For You and FOR_YOU for gestures. With FOR_YOU and
 * GESTURES both done, focus starts nothing and the badging setting does.
 */
package com.amazon.firelauncher.tutorial;

import android.app.ActivityThread;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.view.View;

import com.amazon.firecard.alexastateclient.DeviceAlexaState;
import com.amazon.firecard.deviceclient.FireCardServiceClientConfiguration;
import com.amazon.firelauncher.DemoModeManager;
import com.amazon.firelauncher.Launcher;
import com.amazon.firelauncher.LauncherPreferenceManager;
import com.amazon.firelauncher.NewUserTracker;
import com.amazon.firelauncher.R;
import com.amazon.firelauncher.appsgrid.LauncherNotificationListenerService;
import com.amazon.firelauncher.utils.Utils;
import com.amazon.identity.auth.device.api.MapStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * For You education, gestures, badging permission: on a registered device whose
 * welcome tutorial is done, the Launcher started from the HOME intent starts each education popup
 * the way it does on the device (on window focus, or when notification badging is switched on
 * without listener access); Done steps it to its end, which is stored as completed and closes it.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LauncherEducationTutorialsTest {
    /**
     * One account for every test; MapStandIn is cleared before and after each test, so startHome
     * sets it and its attributes anew each time.
     */
    private static final String ACCOUNT = "amzn1.account.EDUCATION";
    private static final String GESTURE_SETTINGS = "android.settings.GESTURE_SETTINGS";

    private ActivityController<Launcher> controller;
    private Launcher launcher;

    @Before
    public void resetSingletons() throws Exception {
        // A Fire OS build number above the threshold from which the notification listener badges.
        ShadowBuild.setVersionIncremental("22985237379");
        // Both cached preference objects and the new-user tracker are dropped, so none of them
        // carries state from an earlier test's application into this one.
        setStatic(LauncherPreferenceManager.class, "sharedPreferencesInstance", null);
        setStatic(LauncherPreferenceManager.class, "cachedSharedPreferences", null);
        setStatic(NewUserTracker.class, "instance", null);
        MapStandIn.clear();
    }

    /** The application configures the cloud client once per process; lets the next test's application do it again. */
    @After
    public void resetCloudClientConfiguration() throws Exception {
        MapStandIn.clear();
        setStatic(FireCardServiceClientConfiguration.class, "instance", null);
    }

    @Test
    public void forYouEducationStartsOnFocusAndDoneOpensForYou() {
        startHome();
        // Focus is needed as well as start-up, since the popups here start on window focus.
        focus();
        final LauncherTutorialController tutorials = launcher.getOrCreateTutorialController(null);
        assertTrue(tutorials.isTutorialActive());
        // The launcher's tab bar is lent to the popup while it shows.
        final View header = launcher.findViewById(R.id.header_container);
        // While the popup shows, the menu bar is missing from the header and magazine page 1 is
        // current; the checks after Done show the bar returned and page 0 current.
        assertNull(header.findViewById(R.id.menu_bar_container));
        assertEquals(1, launcher.getMagazineController().getCurrentPage());

        // Searched through the windows, not the launcher's view tree, because the Done view lives
        // in the popup's own window.
        popupView(R.id.forYouTutorialDone).performClick();
        settle();
        // Null means no window holds the Done view any more, so the popup window has been removed.
        assertNull(popupView(R.id.forYouTutorialDone));
        assertFalse(tutorials.isTutorialActive());
        assertTrue(completed(TutorialType.FOR_YOU_TUTORIAL));
        assertEquals(0, launcher.getMagazineController().getCurrentPage());
        assertNotNull(header.findViewById(R.id.menu_bar_container));
    }

    @Test
    public void forYouEducationShowingWhenTornDownIsNotStoredAsCompleted() {
        startHome();
        focus();
        final LauncherTutorialController tutorials = launcher.getOrCreateTutorialController(null);
        assertTrue(tutorials.isTutorialActive());

        // What the Launcher does when it is destroyed.
        tutorials.tearDown();
        // Lets any work queued by teardown run before the flag is read; the flag stays false, so
        // teardown does not store completion the way Done does.
        settle();
        assertFalse(completed(TutorialType.FOR_YOU_TUTORIAL));
    }

    @Test
    public void gesturesEducationStartsOnFocusAndDoneOpensGestureSettings() {
        // Gives the gesture settings action an activity to resolve to in the system package
        // manager, so the intent the Done click starts has a handler.
        final ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "com.android.settings.GestureSettings";
        shadowOf(systemPackageManager()).addResolveInfoForIntent(new Intent(GESTURE_SETTINGS), settings);
        // FOR_YOU is stored as completed first, so the gestures education is the popup that starts
        // on focus.
        startHome(TutorialType.FOR_YOU_TUTORIAL);
        focus();
        final LauncherTutorialController tutorials = launcher.getOrCreateTutorialController(null);
        assertTrue(tutorials.isTutorialActive());

        popupView(R.id.gestureTutorialDone).performClick();
        settle();
        // Takes the first intent from the application's started-activity queue, which shows that
        // Done launched the gesture settings action.
        assertEquals(GESTURE_SETTINGS, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        assertNull(popupView(R.id.gestureTutorialDone));
        assertFalse(tutorials.isTutorialActive());
        assertTrue(completed(TutorialType.GESTURES_TUTORIAL));
    }

    @Test
    public void badgingSwitchedOnWithoutListenerAccessStartsBadgingEducation() {
        // With FOR_YOU and GESTURES already completed, focus starts nothing, which the next check
        // confirms, so the popup that follows comes only from the setting change.
        startHome(TutorialType.FOR_YOU_TUTORIAL, TutorialType.GESTURES_TUTORIAL);
        focus();
        final LauncherTutorialController tutorials = launcher.getOrCreateTutorialController(null);
        assertFalse(tutorials.isTutorialActive());

        final Application app = RuntimeEnvironment.getApplication();
        // Switching notification badging on in secure settings while the launcher has no listener
        // access is what starts the badging education once the looper settles.
        Settings.Secure.putInt(app.getContentResolver(), "notification_badging", 1);
        settle();
        assertTrue(tutorials.isTutorialActive());

        popupView(R.id.badgingPermissionTutorialDone).performClick();
        settle();
        final Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_DETAIL_SETTINGS, opened.getAction());
        // The extra carries the launcher's own listener service as a flattened component name, so
        // the settings screen opens on that service.
        assertEquals(new ComponentName(app, LauncherNotificationListenerService.class).flattenToString(),
                opened.getStringExtra(Settings.EXTRA_NOTIFICATION_LISTENER_COMPONENT_NAME));
        assertNull(popupView(R.id.badgingPermissionTutorialDone));
        assertFalse(tutorials.isTutorialActive());
        assertTrue(completed(TutorialType.BADGING_PERMISSION_TUTORIAL));
    }

    /** Signs in before the application starts and marks the welcome tutorial done: a returning user. */
    private void startHome(final TutorialType... completed) {
        // Registered before the application is created, since the lazy application reads this
        // device set-up at start; the account and both attributes make the device a registered
        // one.
        shadowOf(systemPackageManager()).addSystemSharedLibraryName("com.fireos.sdk.mapclientlib");
        MapStandIn.setAccount(ACCOUNT);
        MapStandIn.setCustomerAttribute(ACCOUNT, "COR", "US");
        MapStandIn.setCustomerAttribute(ACCOUNT, "PFM", "ATVPDKIKX0DER");
        final Application app = RuntimeEnvironment.getApplication();
        final SharedPreferences.Editor editor =
                LauncherPreferenceManager.getRestorableSharedPreferences(app).edit();
        // JIT_TUTORIAL is always stored as completed so the welcome tutorial never shows; each
        // type passed in is stored as completed on top of it.
        editor.putBoolean(TutorialType.JIT_TUTORIAL.getCompletedSharedPrefName(), true);
        for (final TutorialType type : completed) {
            editor.putBoolean(type.getCompletedSharedPrefName(), true);
        }
        // Committed before the Launcher is built, so it sees these flags when it starts.
        Utils.commitPreferenceEdit(editor);
        final Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        final ResolveInfo resolved = app.getPackageManager().resolveActivity(home, 0);
        home.setComponent(new ComponentName(resolved.activityInfo.packageName, resolved.activityInfo.name));
        controller = Robolectric.buildActivity(Launcher.class, home).setup();
        launcher = controller.get();
        settle();
    }

    /** Gives the window focus again once the Alexa state and the demo flag are known, as on the device. */
    private void focus() {
        // Waits up to 40 settle rounds, 80 seconds of looper time, for DeviceAlexaState to be
        // initialized and the demo flag to be known; if either never arrives the loop ends and
        // focus still toggles.
        for (int i = 0; i < 40 && (!DeviceAlexaState.getInstance().isInitialized()
                || DemoModeManager.getInstance().isDemo() == null); i++) {
            settle();
        }
        // Losing focus first makes the following gain a real change, so the launcher's focus
        // handling runs again now that its state is known.
        controller.windowFocusChanged(false);
        controller.windowFocusChanged(true);
        settle();
    }

    /** The package manager, reached without creating the application before the device is set up. */
    private static PackageManager systemPackageManager() {
        // The system context's package manager is used so nothing here creates the application
        // before startHome has set the device up.
        return ((Context) ((ActivityThread) RuntimeEnvironment.getActivityThread()).getSystemContext()).getPackageManager();
    }

    /** The view of the given id in the popup window that shows it, or null when no popup shows it. */
    private View popupView(final int id) {
        // Each view held by the shadow window manager is the root of one window added through the
        // launcher's window manager, popups included; the first window that has the id wins.
        for (final View window : ((ShadowWindowManagerImpl) Shadow.extract(launcher.getWindowManager())).getViews()) {
            final View found = window.findViewById(id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private boolean completed(final TutorialType type) {
        // Reads the same restorable preferences startHome writes; a missing key counts as not
        // completed.
        return LauncherPreferenceManager.getRestorableSharedPreferences(launcher)
                .getBoolean(type.getCompletedSharedPrefName(), false);
    }

    /**
     * Four half-second passes advance the looper clock two seconds in all and run whatever became
     * due in that time.
     */
    private static void settle() {
        for (int i = 0; i < 4; i++) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Sets a static field by name through reflection; a wrong name throws NoSuchFieldException and
     * fails the test.
     */
    private static void setStatic(final Class<?> type, final String name, final Object value) throws Exception {
        final Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
