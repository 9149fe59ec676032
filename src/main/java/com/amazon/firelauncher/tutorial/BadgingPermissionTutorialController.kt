/*
 * Shows a single-page popup that asks the user to grant the launcher's notification listener
 * access so app badges can work, and remembers whether that education is done. shouldShowTutorial
 * checks, in order, the badging flag, the API level, a registered account, the network, the saved
 * completion flag, the current listener grant and whether the notification_badging secure setting
 * exists. startTutorial sends START through the notifier, builds the popup and shows it centred on
 * the container view. Every popup dismissal goes back through the notifier as COMPLETE, and the
 * inner listener then closes the tutorial, saves completion and records a metric. The listener is
 * registered at construction and removed in tearDown.
 */
package com.amazon.firelauncher.tutorial

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.PopupWindow
import com.amazon.firecard.utility.FireLog
import com.amazon.firelauncher.LauncherApp
import com.amazon.firelauncher.LauncherPreferenceManager
import com.amazon.firelauncher.R
import com.amazon.firelauncher.appsgrid.LauncherNotificationListenerService
import com.amazon.firelauncher.utils.Utils

class BadgingPermissionTutorialController(
    private val activity: Activity,
    private val containerViewId: Int,
    private val notifier: TutorialActionsNotifier,
    private val magazineActions: MagazineActions) : TutorialController {

    /**
     * True from startTutorial until closeTutorial or resetState; the listener acts on COMPLETE
     * only while this is true.
     */
    private var isActive = false
    /**
     * Written only by the start methods and read only by saveState.
     */
    private var wasExternalStart = false

    /**
     * Saved completion flag under the key named by COMPLETED_SHARED_PREF_NAME, defaulting to
     * false; once true, shouldShowTutorial returns false.
     */
    private var completionPref: SettingHolder<Boolean>

    /**
     * The same instance is registered in init and removed in tearDown, so it must not be replaced
     * between those calls.
     */
    var listener: TutorialActionsNotifier.Listener
        private set

    // These are used during tutorial page displays
    private var containerView: ViewGroup? = null
    /**
     * Each startTutorial builds new views and a new popup and overwrites these references;
     * dismissPopupWindow only acts on the latest popup.
     */
    var popupWindow: PopupWindow? = null
    var badgingPermissionEducationWindow: View? = null


    /**
     * An inner class, so identifier and tutorialType resolve through the companion and the
     * enclosing controller.
     */
    inner class BadgingPermissionTutorialActionsListener(val context: Context,
        val controller: BadgingPermissionTutorialController) : TutorialActionsNotifier.Listener {

        override fun onTutorialAction(action: TutorialAction?) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, String.format("onTutorialAction - action: %s", action))
            }
            // A null action, or any action other than START and COMPLETE, falls to the else
            // branch.
            when(action) {
                TutorialAction.START -> {
                    if (FireLog.isLoggable(TAG, Log.INFO)) {
                        FireLog.i(TAG, "Starting FOS8 Badging Tutorial")
                    }
                    TutorialUtils.recordUserActionMetric(context, getStartAction(), identifier, tutorialType)
                }
                TutorialAction.COMPLETE -> {
                    // The active check stops a second COMPLETE from recording the completion
                    // metric twice, for example one sent while closeTutorial dismisses the popup
                    // after it has already cleared isActive.
                    if (controller.isTutorialActive) {
                        controller.closeTutorial()
                        TutorialUtils.recordUserActionMetric(context, getCompletionAction(), identifier, tutorialType)
                    }
                }
                else -> {
                    Log.wtf(TAG, "onTutorialAction: Unexpected tutorial action " + action)
                }
            }

        }

        /**
         * Action names passed to TutorialUtils.recordUserActionMetric for completion and for
         * start.
         */
        fun getCompletionAction(): String {
            return "BADGING_PERMISSION_TUTORIAL_COMPLETED"
        }

        fun getStartAction(): String {
            return "CS_APP_LAUNCHED_BADGING_PERMISSION_TTL"
        }

    }

    companion object {
        val TAG: String = FireLog.getTag(BadgingPermissionTutorialController::class.java)

        /**
         * The key name comes from the tutorial type, so resetState and completionPref use the same
         * key name.
         */
        private val COMPLETED_SHARED_PREF_NAME: String = TutorialType.BADGING_PERMISSION_TUTORIAL.completedSharedPrefName

        /**
         * Companion-level, so it is shared by all controller instances and used as the metric
         * identifier.
         */
        private var identifier = TutorialMode.Identifier.BADGING_PERMISSION_TUTORIAL.metricIdentifier

        /**
         * Static factory for Java callers; it does nothing beyond calling the constructor.
         */
        @JvmStatic
        fun create(
            activity: Activity,
            containerViewId: Int,
            notifier: TutorialActionsNotifier,
            magazineActions: MagazineActions) : BadgingPermissionTutorialController {
            return BadgingPermissionTutorialController(activity, containerViewId, notifier, magazineActions)
        }
    }

    init {
        completionPref = LauncherPrefHolder.createBoolHolder(activity.baseContext, COMPLETED_SHARED_PREF_NAME, false)
        listener = BadgingPermissionTutorialActionsListener(activity.baseContext, this)
        // Registration happens as soon as the controller is built, so every instance stays
        // subscribed until tearDown is called.
        notifier.registerListener(TutorialType.BADGING_PERMISSION_TUTORIAL, listener)
    }

    /**
     * Marks the tutorial as inactive and not completed.
     */
    override fun resetState() {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Resetting BadgingPermission tutorial state")
        }
        isActive = false
        // This writes false straight to the restorable shared preferences under the completion
        // key, not through completionPref.
        val editor: SharedPreferences.Editor =
            LauncherPreferenceManager.getRestorableSharedPreferences(activity.applicationContext).edit()
        editor.putBoolean(COMPLETED_SHARED_PREF_NAME, false)
        Utils.commitPreferenceEdit(editor)
    }

    fun getPfm(activity: Activity): String {
        // The cast assumes the application object is a LauncherApp and throws ClassCastException
        // otherwise.
        return (activity.application as LauncherApp).mapCache.pfm
    }

    /**
     * Returns whether or not the tutorial should show.
     */
    override fun shouldShowTutorial(): Boolean {

        val accountId = getAccountId(activity)

        if (!LauncherNotificationListenerService.ALLOW_BADGING) {
            return false
        }

        // Any API level below R (Android 11) never shows the tutorial.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "User is not an a FOS8 device, no need to show tutorial")
            }
            return false
        }

        // User is NOT registered, so do not show badging permission education
        if (accountId == null) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG,"Not showing badging education to unregistered device")
            }
            return false
        }

        if (!TutorialUtils.isNetworkConnected(activity.applicationContext)) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "Device is not connected, do not show tutorial")
            }
            return false
        }

        // Reads the saved flag, which is set by closeTutorial or by the granted-permission branch
        // below.
        if (this.isCompleted) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "User has seen the badging permission setting or has been through the tutorial, do not show tutorial")
            }
            return false
        }

        val cn =
            ComponentName(activity.applicationContext.packageName, LauncherNotificationListenerService::class.java.name)
        // This secure setting is a colon-separated list of flattened component names for the
        // enabled notification listeners, so a substring match on this app's listener means access
        // is already granted.
        val flat: String? = Settings.Secure.getString(activity.applicationContext.contentResolver, "enabled_notification_listeners")
        val permissionGranted = flat != null && flat.contains(cn.flattenToString())
        if (permissionGranted) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Blocking education because permission was already granted by user")
            }
            // Saving completion here makes later calls return false at the isCompleted check
            // without reading the setting again.
            completionPref.putValue(true)
            return false
        }

        try {
            // Only whether the setting exists matters; the value read is not used.
            Settings.Secure.getInt(activity.applicationContext.contentResolver, "notification_badging")
        } catch (settingNotFoundException: Settings.SettingNotFoundException) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG,
                    String.format("Blocking education because notification badging setting was not found in System Settings. SettingNotFoundException: %s", settingNotFoundException)
                )
            }
            return false
        }

        return true
    }

    private fun getAccountId(activity: Activity): String? {
        return (activity.application as LauncherApp).mapCache.accountId
    }

    /**
     * Updates the state for the tutorial, displays the first page, and notifies listeners that the tutorial started.
     */
    override fun startTutorial() {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Starting the BadgingPermission tutorial")
        }
        isActive = true
        // Cleared on every start; startTutorialExternal sets it again afterwards.
        wasExternalStart = false
        notifier.actionPerformed(TutorialAction.START, TutorialType.BADGING_PERMISSION_TUTORIAL)
        // The popup must be built before the next line, because popupWindow is null until
        // setupPageViews runs.
        setupPageViews()
        // The popup is centred, with zero offsets, in the window that holds the container view.
        popupWindow!!.showAtLocation(findContainerView(), Gravity.CENTER, 0, 0)
    }

    /**
     * There is only one page, so the position is ignored.
     */
    override fun startTutorial(position: Int) {
        startTutorial()
    }

    /**
     * Like startTutorial, but marks the tutorial as started externally.
     */
    override fun startTutorialExternal() {
        startTutorial()
        // Recorded only so that saveState can restore it; set after startTutorial, which clears it.
        wasExternalStart = true
    }

    /**
     * The position is ignored, as in startTutorial(position).
     */
    override fun startTutorialExternal(position: Int) {
        this.startTutorialExternal()
    }

    override fun isTutorialActive(): Boolean {
        return isActive
    }

    override fun getTutorialType(): TutorialType? {
        return TutorialType.BADGING_PERMISSION_TUTORIAL
    }

    /**
     * Returns whether or not the tutorial has already been completed ever (spans reboots)
     */
    override fun isCompleted(): Boolean {
        // Read on every call, so a resetState or closeTutorial in the same process shows up at
        // once.
        val completed : Boolean = completionPref.value
        if (FireLog.isLoggable( TAG, Log.INFO )) {
            FireLog.i( TAG, "isCompleted(): - completed " + completed );
        }
        return completed;
    }

    /**
     * Immediately closes / removes the tutorial state and views for this tutorial. Assumes that this method is called
     * from the UI thread.
     */
    override fun closeTutorial() {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Close tutorial")
        }
        // isActive is cleared before dismissing, so a COMPLETE sent back by the dismiss listener
        // finds the tutorial inactive and does not run closeTutorial again.
        isActive = false
        completionPref.putValue(true)
        dismissPopupWindow()
    }

    /**
     * Dismisses the popup and deregisters the tutorial listener.
     */
    override fun tearDown() {
        // we dismiss the popup window as well when destroying controller
        dismissPopupWindow()
        notifier.deregisterListener(TutorialType.BADGING_PERMISSION_TUTORIAL, listener)
    }

    /**
     * Does nothing; a showing popup stays on screen.
     */
    override fun pauseTutorial() {
        return
    }


    /**
     * Saves the state of the current page, tutorial type and externalStart boolean.
     */
    override fun saveState(bundle: Bundle?) {
        // Nothing is written while the tutorial is inactive; when it is active the bundle must be
        // non-null.
        if (isTutorialActive) {
            bundle!!.putInt("page", 0) // can only ever be page 0, the single view pop up
            bundle.putString("tutorialType", tutorialType.toString())
            bundle.putBoolean("externalStart", wasExternalStart)
        }
    }

    /**
     * Done, cancel, an outside touch and any dismissal in code all end here, so each one counts as
     * completing the tutorial.
     */
    class BadgingPermissionDismissListener(
        private val tutorialActionsNotifier: TutorialActionsNotifier,
        private val tutorialController: BadgingPermissionTutorialController) : PopupWindow.OnDismissListener
    {
        override fun onDismiss() {
            tutorialActionsNotifier.actionPerformed(TutorialAction.COMPLETE, TutorialType.BADGING_PERMISSION_TUTORIAL)
        }
    }

    private fun setupPageViews() {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Setting up page views for the For You Tutorial")
        }

        // The views are inflated with the dark Fluid theme, whatever theme the activity uses.
        val themedContext =
            ContextThemeWrapper(activity, R.style.Theme_Fluid_Dark)
        val layoutInflater: LayoutInflater = LayoutInflater.from(themedContext)

        // Inflated with no parent, so the layout's root params are dropped and the popup's
        // WRAP_CONTENT size applies.
        badgingPermissionEducationWindow = layoutInflater.inflate(R.layout.badging_permission_education_container, null)
        val done = badgingPermissionEducationWindow!!.findViewById<Button>(R.id.badgingPermissionTutorialDone)
        val cancelled = badgingPermissionEducationWindow!!.findViewById<Button>(R.id.badgingPermissionTutorialCancelled)

        done.setOnClickListener(View.OnClickListener {

            // Opens the system notification access detail screen for this app's listener service.
            val intent = Intent(Settings.ACTION_NOTIFICATION_LISTENER_DETAIL_SETTINGS)
            intent.putExtra(Settings.EXTRA_NOTIFICATION_LISTENER_COMPONENT_NAME, ComponentName(activity.applicationContext.packageName, LauncherNotificationListenerService::class.java.name).flattenToString())
            // Needed because the activity is started from the application context, not from an
            // Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            activity.applicationContext.startActivity(intent)
            // Dismissing after launching settings triggers completion, so the tutorial is marked
            // done whether or not the user grants access.
            dismissPopupWindow()
        })
        cancelled.setOnClickListener(View.OnClickListener {
            dismissPopupWindow()
        })

        popupWindow = PopupWindow(badgingPermissionEducationWindow, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        popupWindow!!.setOnDismissListener(BadgingPermissionDismissListener(notifier, this))
        // Not focusable and touchable outside, so a touch outside the popup can dismiss it, which
        // also counts as completion.
        popupWindow!!.isFocusable = false
        popupWindow!!.isOutsideTouchable = true
    }

    private fun dismissPopupWindow(): Unit {
        // Does nothing before the first start or once the popup is already hidden, so repeated
        // close or teardown calls do not dismiss twice.
        if (popupWindow != null && popupWindow!!.isShowing) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Dismissing badging education popupWindow")
            }
            popupWindow!!.dismiss()
        }
    }


    /**
     * Returns the container view
     */
    private fun findContainerView(): ViewGroup? {
        // The lookup result is cached only once the view is found, so a missing view is looked up
        // again on the next call.
        if (containerView == null) {
            val findViewById: View? = activity.findViewById(containerViewId)
            // The nullable type check also passes for null, so a missing view leaves containerView
            // null; a view that exists but is not a ViewGroup is never cached and the method
            // returns null.
            if (findViewById is ViewGroup?) {
                containerView = findViewById
            }
        }

        return containerView
    }
}
