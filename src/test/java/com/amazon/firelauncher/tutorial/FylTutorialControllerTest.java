/*
 * Checks FylTutorialController on a bare Robolectric Activity. Each test creates the controller
 * over the activity's content view with a DefaultTutorialActionsNotifier and starts the tutorial.
 * It then ends the tutorial by clicking the Done view or by dismissing the popup window directly.
 * Static singletons are cleared through reflection around each test, so state from one test does
 * not reach the next.
 */
package com.amazon.firelauncher.tutorial;

import android.app.Activity;
import android.os.Looper;

import com.amazon.firecard.deviceclient.FireCardServiceClientConfiguration;
import com.amazon.firelauncher.LauncherPreferenceManager;
import com.amazon.firelauncher.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The library consolidation tutorial: started over an activity it shows its page,
 * Done closes it, stores it as completed and reports start and completion to the tutorial
 * listeners.
 */
@RunWith(RobolectricTestRunner.class)
public class FylTutorialControllerTest {

    /**
     * Drops the cached preferences instance, so this test's controller does not read preferences
     * left by an earlier test's application and isCompleted starts false.
     */
    @Before
    public void resetPreferenceSingleton() throws Exception {
        setStatic(LauncherPreferenceManager.class, "sharedPreferencesInstance", null);
    }

    /** The application configures the cloud client once per process; lets the next test's application do it again. */
    @After
    public void resetCloudClientConfiguration() throws Exception {
        setStatic(FireCardServiceClientConfiguration.class, "instance", null);
    }

    @Test
    public void startsStepsToDoneAndReportsItsEnd() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final DefaultTutorialActionsNotifier notifier = new DefaultTutorialActionsNotifier();
        final List<TutorialAction> reported = new ArrayList<>();
        // Records every action reported for FYL_TUTORIAL in order; the final assertion expects
        // exactly START followed by COMPLETE and nothing else.
        notifier.registerListener(TutorialType.FYL_TUTORIAL, reported::add);
        final FylTutorialController controller =
                FylTutorialController.create(activity, android.R.id.content, notifier);
        assertFalse(controller.isCompleted());

        controller.startTutorial();
        assertTrue(controller.isTutorialActive());
        assertTrue(controller.getPopupWindow().isShowing());

        controller.getFylEducationWindow().findViewById(R.id.libraryConsolidationTutorialDone).performClick();
        // Runs the work the click left queued on the main looper, so closing and storing
        // completion have happened before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(controller.isTutorialActive());
        assertFalse(controller.getPopupWindow().isShowing());
        assertTrue(controller.isCompleted());
        assertEquals(Arrays.asList(TutorialAction.START, TutorialAction.COMPLETE), reported);
    }

    @Test
    public void dismissingThePopupEndsTheTutorial() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final FylTutorialController controller = FylTutorialController.create(
                activity, android.R.id.content, new DefaultTutorialActionsNotifier());
        controller.startTutorial();

        // A touch outside the popup or back dismisses it without the Done button.
        controller.getPopupWindow().dismiss();
        // Lets the dismiss handling run before the active flag is read; this path has no Done
        // click, so completion is not checked here.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(controller.isTutorialActive());
    }

    /**
     * Sets a static field by name, private or not; the null target selects the static field, and a
     * wrong name throws NoSuchFieldException, which fails the test.
     */
    private static void setStatic(final Class<?> type, final String name, final Object value) throws Exception {
        final Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
