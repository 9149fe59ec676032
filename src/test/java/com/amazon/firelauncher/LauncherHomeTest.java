/*
 * Drives the launcher activity with new intents after a HOME start and checks which magazine page
 * is current and whether edit mode is on. The before-hook clears a preferences field and installs
 * a download service through the test cards helper. It then resolves HOME to an explicit component
 * and builds the activity, taking the magazine controller only after the first settle. Each test
 * delivers intents through the same controller, settles, and compares pages by the index the
 * magazine gives for a name. Page 1 is the one HOME and DELIVERIES open.
 */
package com.amazon.firelauncher;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.amazon.firelauncher.templatedatasources.LauncherTestCards;
import com.amazon.firecard.deviceclient.FireCardServiceClientConfiguration;
import com.amazon.firelauncher.download.DownloadDataManager;
import com.amazon.firelauncher.magazine.MagazineController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * On the home screen started from the HOME intent: HOME goes back to the
 * Apps page and ends edit mode; a channel deep link opens its page.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherHomeTest {
    /**
     * Kept so tests can deliver new intents to, and drive the lifecycle of, the same activity
     * instance.
     */
    private ActivityController<Launcher> controller;
    private Launcher launcher;
    private MagazineController magazine;

    @Before
    public void startHome() throws Exception {
        // Nulls the static field so nothing cached by an earlier test in the same process carries
        // over.
        setStatic(LauncherPreferenceManager.class, "sharedPreferencesInstance", null);
        final Application app = RuntimeEnvironment.getApplication();
        LauncherTestCards.putDownloadService();
        final Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        final ResolveInfo resolved = app.getPackageManager().resolveActivity(home, 0);
        // Makes the intent explicit; the restart test rebuilds the activity from
        // launcher.getIntent(), which carries this component.
        home.setComponent(new ComponentName(resolved.activityInfo.packageName, resolved.activityInfo.name));
        controller = Robolectric.buildActivity(Launcher.class, home).setup();
        launcher = controller.get();
        settle();
        // Read after settling, so the magazine has finished its setup.
        magazine = launcher.getMagazineController();
    }

    /** The cloud client and the download tracker are kept per process; lets the next test's application make them again. */
    @After
    public void resetCloudClientConfiguration() throws Exception {
        setStatic(FireCardServiceClientConfiguration.class, "instance", null);
        setStatic(DownloadDataManager.class, "instance", null);
    }

    @Test
    public void homePressedGoesBackToAppsAndEndsEditMode() {
        final int forYou = magazine.getPageIndex("FOR_YOU_DALI");
        // The test only means something if the For You page differs from page 1, the page HOME
        // should return to.
        assertNotEquals(1, forYou);
        magazine.goToPage(forYou);
        LauncherState.getEditModeController().startEditMode();
        settle();
        assertEquals(forYou, magazine.getCurrentPage());
        assertTrue(LauncherState.getEditModeController().isEditMode());

        // Delivers HOME to the running activity, not a fresh one, so it must undo the page change
        // and edit mode itself.
        controller.newIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
        settle();
        assertEquals(1, magazine.getCurrentPage());
        assertFalse(LauncherState.getEditModeController().isEditMode());
    }

    @Test
    public void homeStartsAgainAfterTheLauncherIsDestroyed() {
        launcher.finish();
        // Takes the activity through pause, stop and destroy so the rebuilt one starts with no
        // live instance.
        controller.pause().stop().destroy();
        settle();
        controller = Robolectric.buildActivity(Launcher.class, launcher.getIntent()).setup();
        settle();
        magazine = controller.get().getMagazineController();
        // DELIVERIES is expected to be the current page after a cold start; the deep-link test
        // shows its index is 1.
        assertEquals(magazine.getPageIndex("DELIVERIES"), magazine.getCurrentPage());
        assertTrue(controller.get().findViewById(R.id.favorites_page).isShown());
    }

    @Test
    public void channelDeepLinkOpensItsPage() {
        assertEquals(1, magazine.getCurrentPage());
        // The channel named in the path is FOR_YOU, yet the page expected is the one the magazine
        // indexes as FOR_YOU_DALI.
        controller.newIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("amzn://com.amazon.firelauncher/channel/FOR_YOU")));
        settle();
        assertEquals(magazine.getPageIndex("FOR_YOU_DALI"), magazine.getCurrentPage());

        controller.newIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("amzn://com.amazon.firelauncher/channel/DELIVERIES")));
        settle();
        assertEquals(1, magazine.getCurrentPage());

        // The channel extra, as other apps send it: "HOME" names the Apps page.
        magazine.goToPage(magazine.getPageIndex("FOR_YOU_DALI"));
        settle();
        controller.newIntent(new Intent().putExtra("GOTO_CHANNEL_EXTRA", "HOME"));
        settle();
        assertEquals(1, magazine.getCurrentPage());
    }

    @Test
    public void channelExtraWithAnEmptyTabOpensItsPage() {
        assertEquals(1, magazine.getCurrentPage());
        // The part after '#' is empty; the page named before it must still open.
        controller.newIntent(new Intent().putExtra("GOTO_CHANNEL_EXTRA", "FOR_YOU_DALI#"));
        settle();
        assertEquals(magazine.getPageIndex("FOR_YOU_DALI"), magazine.getCurrentPage());
    }

    /**
     * Six 500 ms steps move the looper clock 3 seconds in all.
     */
    private static void settle() {
        // Bounded: edit mode runs endless icon animations.
        for (int i = 0; i < 6; i++) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Finds only fields declared on the given class itself, not inherited ones; the null receiver
     * works only for static fields.
     */
    private static void setStatic(final Class<?> type, final String name, final Object value) throws Exception {
        final Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
