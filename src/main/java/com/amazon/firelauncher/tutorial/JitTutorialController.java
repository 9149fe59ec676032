/*
 * Builds the JIT tutorial controller and ties it to the tutorial, the magazine and the action
 * notifier. create() constructs a JitTutorial and the controller, then initializes the controller.
 * Whether the tutorial shows comes from the base class's completion state, and resetState() clears
 * the completion flag. Tutorial actions reach the inner listener, which turns START into a start
 * notification, turns EXIT or COMPLETE into an end notification, and supplies the metric names. On
 * close, the magazine and its nav bar listener are reset after the base class closes the tutorial.
 */
package com.amazon.firelauncher.tutorial;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.LauncherPreferenceManager;
import com.amazon.firelauncher.metrics.MetricNames;
import com.amazon.firelauncher.utils.Utils;

/**
 * Controls the just-in-time welcome tutorial. It is shown until completed, and on its end the
 * magazine goes back to its default state.
 */
class JitTutorialController extends BaseTutorialController {
    private static final String TAG = FireLog.getTag(JitTutorialController.class);

    private final Activity activity;
    private final MagazineActions magazineActions;
    private final TutorialActionsNotifier.Listener listener;

    /**
     * This is the entry point to use, because calling the constructor alone leaves the controller
     * uninitialized.
     */
    static JitTutorialController create(final Activity activity, final int containerViewId,
                                        final MagazineActions magazineActions, final int homeViewId,
                                        final TutorialActionsNotifier notifier) {
        final JitTutorialController controller = new JitTutorialController(activity,
                new JitTutorial(activity, containerViewId, magazineActions, notifier),
                magazineActions, homeViewId, notifier);
        // Initialization runs only after the controller is fully constructed.
        controller.initialize();
        return controller;
    }

    JitTutorialController(final Activity activity, final Tutorial tutorial,
                          final MagazineActions magazineActions, final int homeViewId,
                          final TutorialActionsNotifier notifier) {
        super(tutorial, notifier, activity, homeViewId, false);
        this.activity = activity;
        this.magazineActions = magazineActions;
        this.listener = new JitTutorialActionsListener(activity.getApplicationContext());
    }

    @Override
    public boolean shouldShowTutorial() {
        final boolean completed = isCompleted();
        // The guard avoids building the log string when INFO logging is off.
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "shouldShowTutorial - completed: " + completed);
        }
        return !completed;
    }

    @Override
    public void resetState() {
        // Writes false under the JIT completion key in the restorable preferences.
        // JitTutorialMode's holder reads this same key and records true under it when the tutorial
        // completes.
        final SharedPreferences.Editor editor = LauncherPreferenceManager
                .getRestorableSharedPreferences(activity.getApplicationContext()).edit();
        editor.putBoolean(TutorialType.JIT_TUTORIAL.getCompletedSharedPrefName(), false);
        Utils.commitPreferenceEdit(editor);
    }

    @Override
    public void closeTutorial() {
        // The base close runs first, and the magazine is reset only after it.
        super.closeTutorial();
        // Pages and arrows moved the magazine; the home screen is left as it was before.
        magazineActions.resetMagazine();
        magazineActions.resetMagazineNavBarListener();
    }

    @Override
    protected TutorialActionsNotifier.Listener getListener() {
        return listener;
    }

    /**
     * It is non-static, so it can call the controller's notifyTutorialStart() and
     * notifyTutorialEnd().
     */
    private class JitTutorialActionsListener extends BaseTutorialController.BaseTutorialActionsListener {
        JitTutorialActionsListener(final Context context) {
            super(context);
        }

        @Override
        public void onTutorialAction(final TutorialAction action) {
            // The base handling runs for every action before any start or end notification.
            super.onTutorialAction(action);
            switch (action) {
                case START:
                    notifyTutorialStart();
                    break;
                // EXIT and COMPLETE fall through to the same end notification.
                case EXIT:
                case COMPLETE:
                    notifyTutorialEnd();
                    break;
                // Any other action gets only the base handling.
                default:
                    break;
            }
        }

        /**
         * These four overrides supply the JIT metric names for completion, exit, replay and
         * external start.
         */
        @Override
        String getCompletionAction() {
            return MetricNames.JIT_TUTORIAL_COMPLETED;
        }

        @Override
        String getExitAction() {
            return MetricNames.JIT_TUTORIAL_EXIT;
        }

        @Override
        String getReplayAction() {
            return MetricNames.JIT_TUTORIAL_REPLAYED;
        }

        @Override
        String getExternalStartAction() {
            return MetricNames.JIT_TUTORIAL_CS_APP;
        }
    }
}
