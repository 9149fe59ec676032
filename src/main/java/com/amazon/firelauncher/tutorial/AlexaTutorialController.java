/*
 * Decides whether the Alexa tutorial may be shown and turns its button actions into Alexa settings
 * changes, metrics and a settings broadcast. create builds the AlexaTutorial with a handler on the
 * calling thread's looper and calls initialize before returning the controller. The inner listener
 * reads the tutorial's mode on each action to choose which settings to change, then moves the
 * tutorial to the next page or reports the end. During setup the device uses the Alexa locale, and
 * restoring the device puts the original locale back.
 */
package com.amazon.firelauncher.tutorial;

import amazon.alexa.locale.AlexaLocaleHelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amazon.firecard.alexastateclient.AlexaState;
import com.amazon.firecard.alexastateclient.AlexaUsabilityActions;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.LauncherPreferenceManager;
import com.amazon.firelauncher.services.MapCache;
import com.amazon.firelauncher.utils.Utils;

class AlexaTutorialController extends BaseTutorialController {
    private static final String TAG = FireLog.getTag(AlexaTutorialController.class);
    private final AlexaState alexaState;
    private final Activity activity;
    private final TutorialActionsNotifier.Listener listener;

    static AlexaTutorialController create(Activity activity, AlexaState alexaState,
                                          AlexaUsabilityActions alexaUsabilityActions,
                                          int fragmentLocationId, int clearViewId, MapCache mapCache,
                                          TutorialActionsNotifier notifier) {
        // Looper.myLooper() is null on a thread without a looper, so create needs to be called on
        // a looper thread such as the UI thread.
        AlexaTutorialController controller = new AlexaTutorialController(activity, alexaState,
                alexaUsabilityActions, fragmentLocationId, clearViewId,
                mapCache, new Handler(Looper.myLooper()), notifier);
        // The controller is only handed out after initialize has run.
        controller.initialize();
        return controller;
    }

    private AlexaTutorialController(Activity activity, AlexaState alexaState,
                                    AlexaUsabilityActions alexaUsabilityActions,
                                    int fragmentLocationId, int clearViewId, MapCache mapCache,
                                    Handler mainThreadHandler, TutorialActionsNotifier notifier) {
        this(activity, new AlexaTutorial(activity, fragmentLocationId, mapCache,
                mainThreadHandler, notifier), alexaState, alexaUsabilityActions,
                clearViewId, notifier);
    }

    /**
     * Any Tutorial can be supplied here, and the action listener is built once with the
     * application context and that tutorial.
     */
    AlexaTutorialController(Activity activity, Tutorial tutorial, AlexaState alexaState,
                            AlexaUsabilityActions alexaUsabilityActions, int clearViewId,
                            TutorialActionsNotifier notifier) {
        super(tutorial, notifier, activity, clearViewId, false);
        this.activity = activity;
        this.alexaState = alexaState;
        this.listener = new AlexaTutorialActionsListener(activity.getApplicationContext(), tutorial,
                alexaUsabilityActions);
    }

    @Override
    public void resetState() {
        // Resetting writes 0 to the Alexa tutorial's completed preference in the restorable
        // preference store, and the edit is committed through Utils.
        SharedPreferences sharedPrefs = LauncherPreferenceManager.getRestorableSharedPreferences(this.activity.getApplicationContext());
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt(TutorialType.ALEXA_TUTORIAL.getCompletedSharedPrefName(), 0);
        Utils.commitPreferenceEdit(editor);
    }

    /**
     * The checks run in order and the first failure returns false: Alexa must be supported, the
     * device locale must be supported unless Alexa is already enabled, and the network must be
     * connected; an enabled Alexa therefore passes even in an unsupported locale.
     */
    @Override
    public boolean shouldShowTutorial() {
        if (!this.alexaState.isSupported()) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Alexa Tutorial not started: alexa is not available");
            }
            // The Alexa state is logged on both Alexa-related refusals, but not on the network
            // refusal.
            this.alexaState.logState();
            return false;
        }

        if (!this.alexaState.isEnabled() && !this.alexaState.isDeviceLocaleSupported(this.activity)) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Alexa is not supported in the current locale");
            }
            this.alexaState.logState();
            return false;
        }

        if (!TutorialUtils.isNetworkConnected(this.activity.getApplicationContext())) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "No connectivity, not showing tutorial");
            }
            return false;
        }

        return true;
    }

    @Override
    protected TutorialActionsNotifier.Listener getListener() {
        return this.listener;
    }

    @Override
    protected void setupDevice() {
        super.setupDevice();
        // After the base setup the activity switches to the Alexa locale; restoreDevice switches
        // it back after the base restore.
        AlexaLocaleHelper.useAlexaLocale(this.activity);
    }

    @Override
    public void tearDown() {
        super.tearDown();
    }

    @Override
    protected void restoreDevice() {
        super.restoreDevice();
        AlexaLocaleHelper.useOriginalLocale(this.activity);
    }

    /**
     * Broadcasts the Alexa opt-in/opt-out result to the framework settings package.
     */
    void sendAlexaOptInOutBroadcast(boolean isEnabled) {
        // The broadcast is sent only on API 26 (O) and later; on older releases nothing is sent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent completedIntent = new Intent("amazon.intent.action.ALEXA_OPT_IN_OUT_COMPLETED");
            // The intent is limited to one receiving package and carries the new state in the
            // alexa_enabled extra.
            completedIntent.setPackage("com.amazon.frameworksettings");
            completedIntent.putExtra("alexa_enabled", isEnabled);
            this.activity.getApplicationContext().sendBroadcast(completedIntent);
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "Alexa Opt broadcast sent with flag: " + isEnabled);
            }
        }
    }

    /**
     * Maps each tutorial action to settings changes, metrics, page moves and start or end
     * notifications, using the mode of the tutorial it was built with.
     */
    private class AlexaTutorialActionsListener extends BaseTutorialController.BaseTutorialActionsListener {
        private final Context context;
        private final Tutorial tutorial;
        private final AlexaUsabilityActions alexaUsabilityActions;

        AlexaTutorialActionsListener(Context context, Tutorial tutorial,
                                     AlexaUsabilityActions alexaUsabilityActions) {
            super(context);
            this.context = context;
            this.tutorial = tutorial;
            this.alexaUsabilityActions = alexaUsabilityActions;
        }

        @Override
        public void onTutorialAction(TutorialAction action) {
            // The base handling runs first for every action, then the Alexa-specific part.
            super.onTutorialAction(action);
            // The mode is read once per action and decides how many settings opt-in and confirmed
            // opt-out change.
            TutorialMode.Identifier tutorialModeId = this.tutorial.getModeIdentifier();
            switch (action) {
                case START:
                    notifyTutorialStart();
                    break;
                case EXIT:
                case COMPLETE:
                    notifyTutorialEnd();
                    break;
                case OPT_IN:
                    // PTT mode only turns Alexa on, while both combo modes also turn on wake word
                    // and lock screen; any other mode throws before the flag, page change, metric
                    // or broadcast.
                    switch (tutorialModeId) {
                        case ALEXA_PTT:
                            this.alexaUsabilityActions.setAlexaEnabled(true);
                            break;
                        case ALEXA_COMBO:
                        case ALEXA_SL_COMBO:
                            this.alexaUsabilityActions.setAlexaEnabled(true);
                            this.alexaUsabilityActions.setWakeWordEnabled(true);
                            this.alexaUsabilityActions.setAlexaLockScreenEnabled(true);
                            break;
                        default:
                            throw new IllegalStateException(String.format("Mode %s is not expected", tutorialModeId));
                    }
                    // After the settings come the user-action flag, the move to the next page, the
                    // metric and finally the broadcast with true.
                    this.alexaUsabilityActions.setUserActionPerformed(true);
                    this.tutorial.showNextPage(TutorialAction.OPT_IN);
                    TutorialUtils.recordUserActionMetric(
                            this.context, "ALEXA_OPT_IN", tutorialModeId.getMetricIdentifier(),
                            this.tutorial.getTutorialType());
                    sendAlexaOptInOutBroadcast(true);
                    break;
                // No settings change on an unconfirmed opt-out; only a metric is recorded and the
                // tutorial moves on.
                case OPT_OUT_UNCONFIRMED:
                    TutorialUtils.recordUserActionMetric(
                            this.context, "ALEXA_OPT_OUT_UNCONFIRMED", tutorialModeId.getMetricIdentifier(),
                            this.tutorial.getTutorialType());
                    this.tutorial.showNextPage(TutorialAction.OPT_OUT_UNCONFIRMED);
                    // Tutorial completion will be notified when user confirm opt out.
                    break;
                case CONFIRM_OPT_OUT:
                    // This mirrors opt-in with false values: PTT only turns Alexa off, the combo
                    // modes also turn off wake word and lock screen, and unknown modes throw.
                    switch (tutorialModeId) {
                        case ALEXA_PTT:
                            this.alexaUsabilityActions.setAlexaEnabled(false);
                            break;
                        case ALEXA_COMBO:
                        case ALEXA_SL_COMBO:
                            this.alexaUsabilityActions.setAlexaEnabled(false);
                            this.alexaUsabilityActions.setWakeWordEnabled(false);
                            this.alexaUsabilityActions.setAlexaLockScreenEnabled(false);
                            break;
                        default:
                            throw new IllegalStateException(String.format("Mode %s is not expected", tutorialModeId));
                    }
                    // When the user confirms the opt out action, turn off Alexa and complete
                    // the tutorial.
                    this.alexaUsabilityActions.setUserActionPerformed(true);
                    TutorialUtils.recordUserActionMetric(
                            this.context, "ALEXA_OPT_OUT_CONFIRMED", tutorialModeId.getMetricIdentifier(),
                            this.tutorial.getTutorialType());
                    sendAlexaOptInOutBroadcast(false);
                    // Unlike opt-in, a confirmed opt-out ends the tutorial instead of moving to
                    // another page.
                    notifyTutorialEnd();
                    break;
                case UNDO_OPT_OUT:
                    // Undo changes no settings; it only records a metric and moves the tutorial
                    // on.
                    TutorialUtils.recordUserActionMetric(
                            this.context, "ALEXA_OPT_OUT_UNDO", tutorialModeId.getMetricIdentifier(),
                            this.tutorial.getTutorialType());
                    this.tutorial.showNextPage(TutorialAction.UNDO_OPT_OUT);
                    break;
                // Any other action gets only the base handling.
                default:
                    break; // Do nothing
            }
        }

        @Override
        String getExternalStartAction() {
            return "CS_APP_LAUNCHED_ALEXA_TTL";
        }

        @Override
        String getReplayAction() {
            return "ALEXA_REPLAYED";
        }

        @Override
        String getCompletionAction() {
            return "ALEXA_COMPLETED";
        }

        @Override
        String getExitAction() {
            // The value holds a %d placeholder, so whoever uses it must format it with one
            // integer.
            return "ALEXA_EXIT_PAGE_%d";
        }
    }
}
