/*
 * Decides whether a gesture-navigation education popup should appear, shows it at the bottom of an
 * activity's container view, and records completion in a boolean preference. At construction the
 * controller registers an inner listener with the notifier. Starting the tutorial posts START,
 * which the listener turns into a metric. Any dismissal of the popup posts COMPLETE; while the
 * tutorial is still active, the listener then closes it, marks it completed and records a second
 * metric. tearDown dismisses the popup and then deregisters that same listener instance.
 */
package com.amazon.firelauncher.tutorial

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.PopupWindow
import com.amazon.firecard.utility.FireLog
import com.amazon.firelauncher.LauncherApp
import com.amazon.firelauncher.LauncherPreferenceManager
import com.amazon.firelauncher.NewUserTracker
import com.amazon.firelauncher.utils.Utils

/**
 * This class is the controller for the Gestures tutorial. It determines when it is
 * appropriate to show the tutorial, manages showing state, and handles tracking
 * of completion
 */
class GesturesTutorialController(
    private val activity: Activity,
    private val containerViewId: Int,
    private val notifier: TutorialActionsNotifier,
    private val magazineActions: MagazineActions
) : TutorialController {

    /**
     * True from startTutorial until closeTutorial or resetState; the COMPLETE handler checks it so
     * each run is closed and counted once.
     */
    private var isActive = false
    var gesturesEducationWindow: View? = null
    var popupWindow: PopupWindow? = null
    /**
     * Kept as a field because tearDown must deregister the exact instance that init registered.
     */
    var listener: TutorialActionsNotifier.Listener
        private set
    /**
     * While false, a device the tracker reports as a new user is marked completed and never shown
     * the tutorial.
     */
    private var shouldShowTutorialForNewUser = false

    private var containerView: ViewGroup? = null
    /**
     * Defaults to false, so a missing value reads as not completed and the tutorial stays
     * eligible.
     */
    private var completionPref: SettingHolder<Boolean> = LauncherPrefHolder.createBoolHolder(
        activity.baseContext, COMPLETED_SHARED_PREF_NAME, false)
    /**
     * Written into the saved state so a restore can tell an external start from a normal one.
     */
    private var wasExternalStart = false

    /**
     * Registration happens at construction, so the START posted by startTutorial already reaches
     * this controller's listener.
     */
    init {
        listener = GesturesTutorialActionsListener(activity.baseContext, this)
        notifier.registerListener(TutorialType.GESTURES_TUTORIAL, listener)
    }

    /**
     * Writes false under the completion key through the restorable preferences and commits it,
     * making shouldShowTutorial eligible again if its other checks pass.
     */
    override fun resetState() {
        if (FireLog.isLoggable(TAG, FireLog.INFO)) {
            FireLog.i(TAG, "Resetting Gestures tutorial state")
        }

        isActive = false
        val preferences = LauncherPreferenceManager.getRestorableSharedPreferences(activity.applicationContext)
        val editor = preferences.edit()
        editor.putBoolean(COMPLETED_SHARED_PREF_NAME, false)
        Utils.commitPreferenceEdit(editor)
    }

    /**
     * The checks run cheapest-first and any failure returns false: API level at least R, a
     * non-null account id, network connected, completion flag unset, not a new user, and a
     * resolvable gesture settings screen.
     */
    override fun shouldShowTutorial(): Boolean {
        val isDeviceRegistered = getAccountId(activity)

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            if (FireLog.isLoggable(TAG, FireLog.DEBUG)) {
                FireLog.d(TAG, "User is not an a FOS8 device, no need to show tutorial")
            }
            return false
        }
        if (isDeviceRegistered == null) {
            if (FireLog.isLoggable(TAG, FireLog.INFO)) {
                FireLog.i(TAG, "Not showing Gesture education to unregistered device")
            }
            return false
        }
        if (!TutorialUtils.isNetworkConnected(activity.applicationContext)) {
            if (FireLog.isLoggable(TAG, FireLog.DEBUG)) {
                FireLog.d(TAG, "Device is not connected, do not show tutorial")
            }
            return false
        } else {
            val shouldShowGestureTutorial =
                !LauncherPreferenceManager.getRestorableSharedPreferences(activity.applicationContext)
                    .getBoolean(COMPLETED_SHARED_PREF_NAME, false)
            if (!shouldShowGestureTutorial) {
                if (FireLog.isLoggable(TAG, FireLog.DEBUG)) {
                    FireLog.d(
                        TAG,
                        "User has seen the gesture setting or has been through the tutorial, do not show tutorial"
                    )
                }
                return false
            }
        }
        // For example, a new user on a registered, connected device gets completion set to true
        // here, so every later call stops at the completion check instead.
        if (NewUserTracker.isNewUser(activity.applicationContext,
                isDeviceRegistered) && !shouldShowTutorialForNewUser
        ) {
            if (FireLog.isLoggable(TAG, FireLog.DEBUG)) {
                FireLog.d(TAG, "New user with gestures enabled detected, no need to show tutorial")
            }
            completionPref.putValue(true)
            return false
        }

        // An empty result means no installed activity handles this settings action, so the Done
        // button would have nothing to open.
        val intentToSetting = Intent("android.settings.GESTURE_SETTINGS")
        val resolvedGestureActivities: List<ResolveInfo> =
            activity.applicationContext.packageManager.queryIntentActivities(intentToSetting, 0)

        if (resolvedGestureActivities.isEmpty()) {
            if (FireLog.isLoggable(TAG, FireLog.DEBUG)) {
                FireLog.d(TAG, "User does not have access to gesture setting, no need to show tutorial")
            }
            return false
        }
        return true
    }

    /**
     * The cast to LauncherApp throws ClassCastException if the activity's application is another
     * type.
     */
    fun getPfm(activity: Activity): String? {
        val app = activity.application as LauncherApp
        return app.getMapCache().pfm

    }

    private fun getAccountId(activity: Activity): String? {
        val app = activity.application as LauncherApp
        return app.getMapCache().accountId

    }

    /**
     * A new popup is inflated on each start, and wasExternalStart is cleared first so only
     * startTutorialExternal can set it.
     */
    override fun startTutorial() {
        if (FireLog.isLoggable(TAG, FireLog.INFO)) {
            FireLog.i(TAG, "Starting the Gestures tutorial")
        }
        isActive = true
        wasExternalStart = false
        notifier.actionPerformed(TutorialAction.START, TutorialType.GESTURES_TUTORIAL)
        setupPageViews()
        popupWindow!!.showAtLocation(findContainerView(), Gravity.BOTTOM, 0, 0)
    }

    /**
     * The tutorial has a single page, so the page number is ignored.
     */
    override fun startTutorial(tutorialPageNumber: Int) {
        startTutorial()
    }

    override fun pauseTutorial() {}
    /**
     * The flag is set after startTutorial, because startTutorial clears it.
     */
    override fun startTutorialExternal() {
        startTutorial()
        wasExternalStart = true
    }

    override fun startTutorialExternal(tutorialPageNumber: Int) {
        startTutorialExternal()
    }

    override fun isTutorialActive(): Boolean {
        return isActive
    }

    override fun getTutorialType(): TutorialType {
        return TutorialType.GESTURES_TUTORIAL

    }

    /**
     * Reads through completionPref, which closeTutorial and the new-user branch of
     * shouldShowTutorial set to true.
     */
    override fun isCompleted(): Boolean {
        val completed = completionPref.getValue()
        if (FireLog.isLoggable(TAG, FireLog.INFO)) {
            FireLog.i(TAG, "isCompleted(): - completed $completed")
        }
        return (completed)
    }


    /**
     * isActive is cleared before the dismissal, so the COMPLETE posted by the dismiss listener
     * finds the tutorial inactive and is not handled twice.
     */
    override fun closeTutorial() {
        if (FireLog.isLoggable(TAG, FireLog.INFO)) {
            FireLog.i(TAG, "Close tutorial")
        }
        isActive = false
        completionPref.putValue(true)

        dismissPopupWindow()
    }

    /**
     * Dismissal comes before deregistration, so if the tutorial is active, the resulting COMPLETE
     * still reaches the listener and marks it completed.
     */
    override fun tearDown() {
        dismissPopupWindow()
        notifier.deregisterListener(TutorialType.GESTURES_TUTORIAL, listener)
    }

    /**
     * Saves state only while active, and the page is always 0; outState must then be non-null or
     * the !! throws.
     */
    override fun saveState(outState: Bundle?) {
        if (isTutorialActive()) {
            outState!!.putInt("page", 0)
            outState.putString("tutorialType", tutorialType.toString())
            outState.putBoolean("externalStart", wasExternalStart)
        }
    }

    /**
     * Inflates with a dark themed wrapper and wires both buttons to dismiss the popup, so both
     * paths end in the dismiss listener's COMPLETE.
     */
    private fun setupPageViews() {
        if (FireLog.isLoggable(TAG, FireLog.INFO)) {
            FireLog.i(TAG, "Setting up page views for the Gesture Tutorial")
        }
        val inflater = LayoutInflater.from(android.view.ContextThemeWrapper(activity, com.amazon.firelauncher.R.style.Theme_Fluid_Dark))
        gesturesEducationWindow =
            inflater.inflate(com.amazon.firelauncher.R.layout.gesture_education_container, null)
        val doneButton = gesturesEducationWindow!!.findViewById<View>(com.amazon.firelauncher.R.id.gestureTutorialDone) as Button
        val dismissedButton =
            gesturesEducationWindow!!.findViewById<View>(com.amazon.firelauncher.R.id.gestureTutorialDismissed) as Button
        doneButton.setOnClickListener {
            // The settings activity is started from the application context, which is why
            // FLAG_ACTIVITY_NEW_TASK is added.
            val intent= Intent("android.settings.GESTURE_SETTINGS")
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            activity.applicationContext.startActivity(intent)
            dismissPopupWindow()
        }

        dismissedButton.setOnClickListener {
            dismissPopupWindow()
        }
        popupWindow = PopupWindow(
            gesturesEducationWindow,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        popupWindow!!.setOnDismissListener(GesturesDismissListener(notifier, this))
        // Non-focusable so the launcher beneath keeps input focus while the popup is shown.
        popupWindow!!.isFocusable = false
        popupWindow!!.isOutsideTouchable = true
    }

    /**
     * Only a popup that exists and is showing is dismissed, so repeated calls from buttons,
     * closeTutorial and tearDown are harmless.
     */
    private fun dismissPopupWindow() {
        if (popupWindow != null && popupWindow!!.isShowing) {
            if (FireLog.isLoggable(TAG, FireLog.INFO)) {
                FireLog.i(TAG, "Dismissing gestures education popupWindow")
            }
            popupWindow!!.dismiss()
        }
    }

    private fun getOrientation(): Int {
        return activity.resources.configuration.orientation
    }

    /**
     * Caches the first successful lookup; a null result, from a missing view or a non-ViewGroup,
     * is looked up again on the next call.
     */
    private fun findContainerView(): ViewGroup? {
        if (containerView == null) {
            containerView = activity.findViewById<View>(containerViewId) as? ViewGroup
        }
        return containerView
    }

    /**
     * Posts COMPLETE on every dismissal, whatever caused it, and leaves it to the controller's
     * listener to decide whether to act.
     */
    class GesturesDismissListener(
        private val tutorialActionsNotifier: TutorialActionsNotifier,
        private val tutorialController: GesturesTutorialController
    ) :
        PopupWindow.OnDismissListener {
        override fun onDismiss() {
            tutorialActionsNotifier.actionPerformed(
                TutorialAction.COMPLETE,
                TutorialType.GESTURES_TUTORIAL
            )

        }
    }

    /**
     * Receives the notifier's actions for the gestures tutorial and records a user-action metric
     * for each START and each handled COMPLETE.
     */
    inner class GesturesTutorialActionsListener(
        val context: Context,
        val controller: GesturesTutorialController
    ) : TutorialActionsNotifier.Listener {
        override fun onTutorialAction(action: TutorialAction?) {
            if (FireLog.isLoggable(TAG, FireLog.INFO)) {
                val msg = String.format("onTutorialAction - action: %s", action)
                FireLog.i(TAG, msg)
            }

            when (action) {
                TutorialAction.START -> {
                    // Tutorial started
                    if (FireLog.isLoggable(TAG, FireLog.INFO)) {
                        FireLog.i(TAG, "Starting FOS8 Gestures Tutorial")
                    }
                    TutorialUtils.recordUserActionMetric(
                        context,
                        startAction,
                        identifier,
                        tutorialType
                    )
                }

                // A COMPLETE arriving while inactive, such as the one fired during closeTutorial,
                // is silently ignored.
                TutorialAction.COMPLETE -> if (controller.isTutorialActive()) {
                    // Tutorial completed
                    controller.closeTutorial()
                    TutorialUtils.recordUserActionMetric(
                        context,
                        completionAction,
                        identifier,
                        tutorialType
                    )
                }

                else -> Log.wtf(TAG, "onTutorialAction: Unexpected tutorial action $action")
            }
        }

        /**
         * Metric action name recorded when a COMPLETE is handled.
         */
        val completionAction: String
            get() = "GESTURE_TUTORIAL_COMPLETED"

        /**
         * Metric action name recorded on START.
         */
        val startAction: String
            get() = "CS_APP_LAUNCHED_GESTURE_TTL"
    }

    companion object {
        val TAG = FireLog.getTag(GesturesTutorialController::class.java)
        private val COMPLETED_SHARED_PREF_NAME = TutorialType.GESTURES_TUTORIAL.completedSharedPrefName
        /**
         * Metric identifier passed with both the start and completion metrics.
         */
        private var identifier = TutorialMode.Identifier.GESTURE_TUTORIAL.metricIdentifier

        @JvmStatic
        fun create(
            activity: Activity,
            containerViewId: Int,
            notifier: TutorialActionsNotifier,
            magazineActions: MagazineActions
        ): GesturesTutorialController {
            return GesturesTutorialController(
                activity,
                containerViewId,
                notifier,
                magazineActions
            )
        }

    }
}
