package com.amazon.firelauncher.tutorial;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.view.AccessibilitySuppressor;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Base implementation of the TutorialController interface, defining standard handling of
 * tutorial manager interface definitions.
 */
abstract class BaseTutorialController implements TutorialController {
    private static final String TAG = FireLog.getTag(BaseTutorialController.class);

    protected final Tutorial tutorial;
    protected final TutorialActionsNotifier notifier;

    private final Activity activity;
    private final boolean allowOrientationChange;
    private final int homeViewId;
    /**
     * Holds the suppression from setupDevice until restoreDevice hands it back. It is null if
     * restoreDevice runs before any setup.
     */
    private final AtomicReference<AccessibilitySuppressor.Suppression>
            accessibilitySuppression = new AtomicReference<>();

    /**
     * Set only after tutorial.start; cleared by closeTutorial.
     */
    private boolean isActive = false;

    /**
     * Construct a BaseTutorialController.
     * @param tutorial the tutorial that this controller starts or closes
     * @param notifier the TutorialActionsNotifier that this tutorial registers for events with
     * @param activity the activity that contains the tutorial
     * @param homeViewId the id of the home view
     * @param allowOrientationChange flag to allow or disallow orientation change during the tutorial
     */
    BaseTutorialController(final Tutorial tutorial,
                           final TutorialActionsNotifier notifier,
                           final Activity activity,
                           final int homeViewId,
                           final boolean allowOrientationChange) {
        this.tutorial = tutorial;
        this.notifier = notifier;
        this.activity = activity;
        this.homeViewId = homeViewId;
        this.allowOrientationChange = allowOrientationChange;
    }

    @Override
    public void startTutorial() {
        startTutorial(0);
    }

    @Override
    public void startTutorial(final int pageNumber) {
        // Internal starts obey shouldShowTutorial; external starts skip the check.
        boolean shouldShow = shouldShowTutorial();
        if (FireLog.isLoggable(TAG, FireLog.INFO)) {
            FireLog.i(TAG, String.format("startTutorial - page: %s, shouldShow: %s",
                    pageNumber, shouldShow));
        }
        if(!shouldShow)
        {
            return;
        }
        startTutorial(false, pageNumber);
    }

    @Override
    public void startTutorialExternal() {
        startTutorialExternal(0);
    }
    /**
     * Start a tutorial from an external caller
     */
    @Override
    public void startTutorialExternal(final int pageNumber) {
        startTutorial(true, pageNumber);
    }

    @Override
    public void closeTutorial() {
        if (FireLog.isLoggable(TAG, FireLog.INFO)) {
            FireLog.i(TAG, "closeTutorial - isActive: " + isActive);
        }
        // Runs even when not active, so restoreDevice may receive a null suppression.
        tutorial.close();
        restoreDevice();
        isActive = false;
    }

    @Override
    public void pauseTutorial() {
        if (FireLog.isLoggable(TAG, FireLog.INFO)) {
            FireLog.i(TAG, "pauseTutorial - isActive: " + isActive);
        }
        // Only the animation stops; isActive stays true.
        if (isActive) {
            tutorial.stopCurrentAnimation();
        }
    }

    @Override
    public boolean isTutorialActive() {
        return isActive;
    }

    @Override
    public boolean isCompleted() {
        return tutorial.isCompleted();
    }

    @Override
    public void saveState(final Bundle outState) {
        // if tutorial was in progress at time of destroy capture state
        if (isActive) {
            // The animation stops before the page is read. These keys must match whatever restores
            // the state. Nothing is saved when inactive.
            tutorial.stopCurrentAnimation();
            outState.putInt("page", tutorial.getCurrentPageNumber());
            outState.putString("tutorialType", tutorial.getTutorialType().toString());
            outState.putBoolean("externalStart", tutorial.wasExternalStart());
        }
    }

    @Override
    public void tearDown() {
        // Deregister our listener
        notifier.deregisterListener(tutorial.getTutorialType(), getListener());
    }

    @Override
    public TutorialType getTutorialType() {
        return tutorial.getTutorialType();
    }

    /**
     * tearDown passes getListener() again, so it is expected to return the same instance
     * registered here.
     */
    protected void initialize() {
        // Register our listener for tutorial actions.
        notifier.registerListener(tutorial.getTutorialType(), getListener());
    }

    /**
     * Prepare the device while a tutorial is running
     */
    protected void setupDevice() {
        // A repeated call overwrites the stored suppression, and only the latest one is restored.
        accessibilitySuppression.set(TutorialUtils.setupDevice(
                activity, homeViewId, allowOrientationChange));
    }

    /**
     * Restore the device state after a tutorial is closed
     */
    protected void restoreDevice() {
        TutorialUtils.restoreDevice(activity, accessibilitySuppression.getAndSet(null), homeViewId);
    }

    /**
     * Handle a tutorial start, whether internal or external
     * @param isExternalStart whether this was an external start on not
     * @param pageNumber the page at which to start the tutorial
     */
    private void startTutorial(final boolean isExternalStart, final int pageNumber) {
        if (FireLog.isLoggable(TAG, FireLog.INFO)) {
            FireLog.i(TAG, "startTutorial");
        }
        // Prepare the device for the tutorial
        setupDevice();

        // start at the requested page
        tutorial.start(isExternalStart, pageNumber);
        isActive = true;
        notifier.actionPerformed(TutorialAction.START, tutorial.getTutorialType());
    }

    /**
     * Get the listener for this tutorial
     * @return the listener for this tutorial
     */
    protected abstract TutorialActionsNotifier.Listener getListener();

    /**
     * Generic TutorialActionsNotifier handler that ensures consistent handling of tutorial
     * actions.
     */
    abstract class BaseTutorialActionsListener implements TutorialActionsNotifier.Listener {
        private final String TAG = FireLog.getTag(BaseTutorialActionsListener.class);

        private final Context context;
        private final Tutorial tutorial;
        private final TutorialController controller;

        /**
         * Construct the listener
         * @param context the listener context
         */
        BaseTutorialActionsListener(final Context context) {
            this.context = context;
            // Holds the outer controller and tutorial, so actions reach this controller's
            // tutorial.
            this.controller = BaseTutorialController.this;
            this.tutorial = BaseTutorialController.this.tutorial;
        }

        @Override
        public void onTutorialAction(final TutorialAction action) {
            TutorialMode.Identifier modeIdentifier = tutorial.getModeIdentifier();
            if (FireLog.isLoggable(TAG, FireLog.INFO)) {
                FireLog.i(TAG, String.format("onTutorialAction - action: %s, mode: %s",
                            action, modeIdentifier));
            }

            switch (action) {
                case START:
                    // Only track the start if this was an external call to start
                    if (tutorial.wasExternalStart()) {
                        // Only external starts produce a start metric.
                        recordUserActionMetric(getExternalStartAction(),
                                modeIdentifier.getMetricIdentifier());
                    }
                    break;
                case EXIT:
                    // EXIT and COMPLETE close first, then send metrics unless in replay mode. Both
                    // record completion even during replay.
                    controller.closeTutorial();
                    if (!tutorial.inReplayMode()) {
                        // send the page number captured immediately upon exit
                        recordUserActionMetricWithPage(getExitAction(),
                            modeIdentifier.getMetricIdentifier());
                    }

                    // Record completion logic on exit
                    tutorial.recordCompleted();
                    break;
                case COMPLETE:
                    controller.closeTutorial();
                    if (!tutorial.inReplayMode()) {
                        recordUserActionMetric(getCompletionAction(),
                                modeIdentifier.getMetricIdentifier());
                    }

                    tutorial.recordCompleted();
                    break;
                case REPLAY:
                    tutorial.replay();
                    recordUserActionMetric(getReplayAction(),
                        modeIdentifier.getMetricIdentifier());
                    break;
                case CONTINUE:
                    tutorial.showNextPage(TutorialAction.CONTINUE);
                    break;
                // Opting out records completion but sends no metric.
                case CONFIRM_OPT_OUT:
                    controller.closeTutorial();
                    tutorial.recordCompleted();
                    break;
                default:
                    // Unknown actions are only logged.
                    if (FireLog.isLoggable(TAG, FireLog.ERROR)) {
                        FireLog.e(TAG, "Unexpected TutorialAction: " + action);
                    }
                    break;
            }
        }

        /**
         * Get the metric string to send on a completion action
         * @return the metric string for completion actions
         */
        abstract String getCompletionAction();

        /**
         * Get the metric string to send on an exit action
         * @return the metric string for exit actions
         */
        abstract String getExitAction();

        /**
         * Get the metric string to send on an replay action
         * @return the metric string for replay actions
         */
        abstract String getReplayAction();

        /**
         * Get the metric string to send on an external start action, tagged separately from
         * the standard start event
         * @return the metric string for an external start action
         */
        abstract String getExternalStartAction();

        /**
         * Send a user action metric to the framework
         * @param userAction the user action to send
         * @param eventIdentifier the identifier of the animation or tutorial being acted upon
         */
        void recordUserActionMetricWithPage(final String userAction, final String eventIdentifier) {
            TutorialUtils.recordUserActionMetricWithPage(context, userAction, eventIdentifier,
                tutorial.getTutorialType(), tutorial.getCurrentPageNumber() + 1);
        }

        void recordUserActionMetric(final String userAction, final String eventIdentifier) {
            TutorialUtils.recordUserActionMetric(context, userAction, eventIdentifier,
                tutorial.getTutorialType());
        }

        /**
         * Notify listeners that the tutorial has started.
         */
        void notifyTutorialStart() {
            final Intent intent = tutorial.getTutorialType().getTutorialBeginIntent();
            if (FireLog.isLoggable(TAG, FireLog.INFO)) {
                FireLog.i(TAG, "Send tutorial start broadcast: " + intent);
            }

            sendTutorialBroadcast(intent);
        }

        /**
         * Notify listeners that the tutorial has finished.
         */
        void notifyTutorialEnd() {
            final Intent intent = tutorial.getTutorialType().getTutorialEndIntent();
            if (FireLog.isLoggable(TAG, FireLog.INFO)) {
                FireLog.i(TAG, "Send tutorial end broadcast: " + intent);
            }

            sendTutorialBroadcast(intent);
        }

        private void sendTutorialBroadcast(Intent intent) {
            // From API 26 on, only receivers holding the permission get the broadcast; earlier
            // versions broadcast without one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.sendBroadcast(intent,
                        "com.amazon.firelauncher.permission.TUTORIAL_RECEIVER_BROADCAST_PERMISSION");
            } else {
                context.sendBroadcast(intent);
            }
        }
    }
}
