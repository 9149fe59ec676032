/*
 * Runs the real Launcher under Robolectric with a lazily created application and no signed-in
 * account, then starts the welcome tutorial by sending its intent to the running activity.
 * startHome grants the tutorial broadcast permission and registers a receiver that records every
 * begin and end action of every TutorialType. It then builds the Launcher from the resolved HOME
 * intent. The test walks the visible view tree for the page title and for buttons by text, clicks
 * Next six times to record the titles, clicks Exit, and checks the active flag, the stored
 * completion flag and the recorded broadcasts.
 */
package com.amazon.firelauncher.tutorial;

import android.app.ActivityThread;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.amazon.firecard.deviceclient.FireCardServiceClientConfiguration;
import com.amazon.firelauncher.Launcher;
import com.amazon.firelauncher.LauncherPreferenceManager;
import com.amazon.firelauncher.R;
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
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Just-in-time welcome: started from its intent through the Launcher the welcome
 * tutorial steps through its pages, Exit ends it, and its begin and end are reported by broadcast.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LauncherTutorialIntentTest {
    /**
     * The receiver requires senders to hold this permission and the application is granted it, so
     * the launcher's tutorial broadcasts reach the receiver.
     */
    private static final String PERMISSION = "com.amazon.firelauncher.permission.TUTORIAL_RECEIVER_BROADCAST_PERMISSION";

    private ActivityController<Launcher> controller;
    private Launcher launcher;
    /**
     * Broadcast actions in arrival order; a new test instance per test gives each test an empty
     * list.
     */
    private final List<String> reported = new ArrayList<>();

    @Before
    public void resetPreferenceSingleton() throws Exception {
        setStatic(LauncherPreferenceManager.class, "sharedPreferencesInstance", null);
        // Clears any account from another test, so this test runs on a device that is not signed
        // in.
        MapStandIn.clear();
    }

    private void startHome() {
        final Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PERMISSION);
        final IntentFilter filter = new IntentFilter();
        // Begin and end actions of every tutorial type are recorded, so a broadcast from any other
        // tutorial would break the exact list checks.
        for (final TutorialType type : TutorialType.values()) {
            filter.addAction(type.getTutorialBeginIntent().getAction());
            filter.addAction(type.getTutorialEndIntent().getAction());
        }
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                reported.add(intent.getAction());
            }
        }, filter, PERMISSION, null, Context.RECEIVER_NOT_EXPORTED);
        final Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        // Finds the app's own HOME activity so the Launcher starts with the explicit component the
        // system would use; a null result here would make the next line throw.
        final ResolveInfo resolved = app.getPackageManager().resolveActivity(home, 0);
        home.setComponent(new ComponentName(resolved.activityInfo.packageName, resolved.activityInfo.name));
        controller = Robolectric.buildActivity(Launcher.class, home).setup();
        launcher = controller.get();
        settle();
    }

    /** The application configures the cloud client once per process; lets the next test's application do it again. */
    @After
    public void resetCloudClientConfiguration() throws Exception {
        MapStandIn.clear();
        setStatic(FireCardServiceClientConfiguration.class, "instance", null);
    }

    @Test
    public void welcomeTutorialStepsThroughItsPagesAndReportsItsEnd() {
        startHome();
        // Sent to the running Launcher as a new intent, the path a tutorial started from outside
        // takes.
        controller.newIntent(new Intent("com.amazon.firelauncher.intent.action.TUTORIAL"));
        settle();
        final LauncherTutorialController tutorials = launcher.getOrCreateTutorialController(null);
        assertTrue(tutorials.isTutorialActive());
        // Exactly one begin broadcast is expected once the tutorial shows, and no end yet.
        assertEquals(List.of("com.amazon.firelauncher.tutorial.JIT_TUTORIAL_BEGIN"), reported);

        // The welcome pages of a device that is not new, then round again to the first.
        final List<String> titles = new ArrayList<>();
        // Six Next clicks record six titles: five pages, then the title shown after the last Next,
        // which the expected list shows is the first page again.
        for (int page = 0; page < 6; page++) {
            titles.add(shownTitle());
            button(launcher.getString(R.string.tutorial_next_button)).performClick();
            settle();
        }
        // The home title appears twice because two consecutive pages share it; the sixth entry
        // being the welcome title shows that Next on the last page wraps to the first.
        assertEquals(List.of(launcher.getString(R.string.ota_tutorial_welcome_title),
                launcher.getString(R.string.ota_tutorial_home_title),
                launcher.getString(R.string.ota_tutorial_home_title),
                launcher.getString(R.string.ota_tutorial_content_pages_title),
                launcher.getString(R.string.ota_tutorial_switching_content_title),
                launcher.getString(R.string.ota_tutorial_welcome_title)), titles);

        // Exit, not the last Next, ends the tutorial, and it is what stores completion and sends
        // the end broadcast checked below.
        button(launcher.getString(R.string.tutorial_exit_button)).performClick();
        settle();
        assertFalse(tutorials.isTutorialActive());
        assertTrue(LauncherPreferenceManager.getRestorableSharedPreferences(launcher)
                .getBoolean(TutorialType.JIT_TUTORIAL.getCompletedSharedPrefName(), false));
        assertEquals(List.of("com.amazon.firelauncher.tutorial.JIT_TUTORIAL_BEGIN",
                "com.amazon.firelauncher.tutorial.JIT_TUTORIAL_END"), reported);
    }

    private String shownTitle() {
        final List<View> found = new ArrayList<>();
        collect(launcher.getWindow().getDecorView(), found, R.id.page_title, null);
        // Exactly one visible page title is allowed; titles on hidden pages are skipped by
        // collect.
        assertEquals(1, found.size());
        return ((TextView) found.get(0)).getText().toString();
    }

    private Button button(final String text) {
        final List<View> found = new ArrayList<>();
        collect(launcher.getWindow().getDecorView(), found, View.NO_ID, text);
        // The button text is the failure message, so a missing or doubled button is named when
        // this fails.
        assertEquals(text, 1, found.size());
        return (Button) found.get(0);
    }

    /** The shown views with the given id, or the shown buttons with the given text. */
    private static void collect(final View view, final List<View> found, final int id, final String text) {
        // Views that are not VISIBLE are skipped with all their children, so hidden pages
        // contribute no titles or buttons.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // With text null, a TextView matches by id; otherwise a Button matches when its text
        // equals text, e.g. the visible Next button for the Next string, and the id is ignored.
        if (text == null ? view.getId() == id && view instanceof TextView : view instanceof Button && text.contentEquals(((Button) view).getText())) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found, id, text);
            }
        }
    }

    /**
     * Four half-second passes advance the looper clock two seconds in all, running work that
     * became due; anything delayed longer stays queued.
     */
    private static void settle() {
        for (int i = 0; i < 4; i++) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Sets a static field by name through reflection, private or not; an unknown name throws
     * NoSuchFieldException and fails the test.
     */
    private static void setStatic(final Class<?> type, final String name, final Object value) throws Exception {
        final Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
