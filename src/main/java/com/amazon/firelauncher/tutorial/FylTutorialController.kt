/*
 * Shows a one-page "For You Library" education popup over a container view in the activity,
 * decides whether it should be shown, and keeps a persisted boolean that records completion.
 * Construction registers an inner listener with the notifier, and that listener turns START and
 * COMPLETE actions into metric records; tearDown removes it. startTutorial builds a full-screen
 * PopupWindow and shows it. The Done button calls closeTutorial, which stores completion and
 * dismisses the popup. Every dismissal clears isActive and sends COMPLETE through the notifier.
 */
package com.amazon.firelauncher.tutorial

import android.app.Activity
import android.content.Context
import android.os.Bundle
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
import com.amazon.firelauncher.LauncherState
import com.amazon.firelauncher.NewUserTracker
import com.amazon.firelauncher.R

/**
 * The view behind containerViewId is looked up lazily in the activity and cached, and the popup is
 * anchored to it.
 */
class FylTutorialController(
    private val activity: Activity,
    private val containerViewId: Int,
    private val notifier: TutorialActionsNotifier,
) : TutorialController {
    /**
     * launchCount is ignored, so every start path shows the same single page.
     */
    override fun startTutorial(launchCount: Int) = startTutorial()
    override fun startTutorialExternal() {
        startTutorial()
        // Set after startTutorial, which clears it, so saveState records an external start.
        wasExternalStart = true
    }
    override fun startTutorialExternal(launchCount: Int) = startTutorialExternal()
    /**
     * Pausing does nothing, and a showing popup stays up.
     */
    override fun pauseTutorial() = Unit
    /**
     * Only shouldShowTutorial sets this, when it sees a new user while migration is disabled. Once
     * migration is enabled, a later call on the same instance can then return true instead of
     * marking the tutorial complete.
     */
    var shouldShowTutorialForNewUser = false
    var popupWindow: PopupWindow? = null
    var fylEducationWindow: View? = null
    private var containerView: ViewGroup? = null
    /**
     * This is true after closeTutorial or after a new user is skipped, and false after resetState.
     */
    var completionPref: SettingHolder<Boolean>
    private var isActive = false
    val listener: TutorialActionsNotifier.Listener
    private var wasExternalStart = false

    init {
        completionPref = LauncherPrefHolder.createBoolHolder(activity.baseContext, COMPLETED_SHARED_PREF_NAME, false)
        listener = FylTutorialActionsListener(activity.baseContext, this)
        // Registering here means each instance needs tearDown to remove its listener from the
        // notifier.
        notifier.registerListener(TutorialType.FYL_TUTORIAL, listener)
    }

    override fun startTutorial() {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Starting the For You Library tutorial")
        }
        isActive = true
        wasExternalStart = false
        // START is reported before the popup is built and shown, so the start metric is recorded
        // first.
        notifier.actionPerformed(TutorialAction.START, TutorialType.FYL_TUTORIAL)
        setupPageViews()
        // The popup fills the screen and is placed at the center of the container with no offset.
        popupWindow?.showAtLocation(findContainerView(), Gravity.CENTER, 0, 0)
    }

    override fun closeTutorial() {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Close tutorial")
        }
        isActive = false
        // Completion is stored before dismissing, so it is already persisted when the dismiss
        // listener sends COMPLETE.
        completionPref.putValue(true)
        dismissPopupWindow()
    }
    override fun isTutorialActive(): Boolean {
        return isActive
    }
    override fun getTutorialType(): TutorialType {
        return TutorialType.FYL_TUTORIAL
    }
    override fun isCompleted(): Boolean {
        val prefValue = completionPref.value
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "isCompleted(): - completed $prefValue")
        }
        return prefValue
    }

    override fun saveState(bundle: Bundle?) {
        // Nothing is written when the tutorial is inactive or the bundle is null, so no
        // tutorialType key is saved in that case.
        if (isTutorialActive && bundle != null) {
            bundle.putInt("page", 0)//set page to zero as there is just one page here
            bundle.putString("tutorialType", getTutorialType().toString())
            bundle.putBoolean("externalStart", wasExternalStart)
        }
    }

    override fun tearDown() {
        // The popup is dismissed first, so its COMPLETE action is sent while this controller's
        // listener is still registered.
        dismissPopupWindow()
        notifier.deregisterListener(TutorialType.FYL_TUTORIAL, listener)
    }

    override fun resetState() {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Resetting For You Library tutorial state")
        }
        isActive = false
        // Only flags are cleared; a popup that is currently showing is not dismissed.
        completionPref.putValue(false)
    }

    /**
     * Trace: a registered account, not completed, a new user and migration off sets
     * shouldShowTutorialForNewUser and returns false. A later call with migration on skips the
     * new-user branch because the flag is set, and returns true. A new user seen with migration
     * already on and the flag unset is marked complete and returns false, so later sessions return
     * false as well.
     */
    override fun shouldShowTutorial(): Boolean {
        val accountId = getAccountId(activity)
        if (accountId == null) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "Not showing For You Library Consolidation education to unregistered device")
            }
            return false
        }
        val tutorialCompleted: Boolean = completionPref.value
        if (tutorialCompleted) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "User has been through the tutorial, do not show tutorial")
            }
            return false
        }
        // This is computed before the migration check because both branches below need it.
        val newUser: Boolean = isNewUser(accountId)
        if (!isForYouLibraryMigrationEnabled()) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "For You Library migration is not enabled, do not show the tutorial")
            }
            if (newUser) {
                if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                    FireLog.d(
                        TAG,
                        "New user with For You Library migration disabled detected, will show tutorial later in the same launcher session"
                    )
                }
                shouldShowTutorialForNewUser = true
            }
            return false
        }
        //Code after the above return is executed only when the customer migration is enabled
        //For a new user don't show the tutorial
        if (newUser && !shouldShowTutorialForNewUser) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "New user with For You Library migration enabled detected, no need to show tutorial")
            }
            //Save the state as complete for the new user, the preference will be checked in next launcher session
            completionPref.putValue(true)
            return false
        }
        return true
    }

    private fun getAccountId(activity: Activity): String? {
        // The cast throws if the application is not a LauncherApp.
        val application: LauncherApp = activity.application as LauncherApp
        return application.mapCache.accountId
    }

    private fun findContainerView(): ViewGroup? {
        if (containerView == null) {
            // A missing id or a non-ViewGroup view leaves the cache null, so the lookup is tried
            // again on the next call.
            containerView = activity.findViewById<View>(containerViewId) as? ViewGroup
        }
        return containerView
    }

    private fun dismissPopupWindow() {
        // dismiss is only called on a window that exists and is currently showing.
        if (popupWindow != null && popupWindow!!.isShowing) {
            popupWindow?.dismiss()
        }
    }

    private fun setupPageViews() {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Setting up page views for the For You Library Tutorial")
        }
        val contextThemeWrapper = ContextThemeWrapper(activity, R.style.Theme_Fluid_Dark)
        // Inflating with a null root and attach false returns the layout's own root; the
        // PopupWindow then sizes it to match the parent.
        val libraryConsolidationView: View? = LayoutInflater.from(contextThemeWrapper)
            .inflate(R.layout.library_consolidation_tutorial, null, false)
        fylEducationWindow = libraryConsolidationView
        libraryConsolidationView?.findViewById<Button>(R.id.libraryConsolidationTutorialDone)
            ?.setOnClickListener { closeTutorial() }
        popupWindow = PopupWindow(fylEducationWindow, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // This runs on every dismissal, including outside touches allowed by the flags below. Only
        // the Done path also stores completion.
        popupWindow!!.setOnDismissListener {
            isActive = false
            FylTutorialDismissListener(notifier).onDismiss()
        }
        popupWindow!!.isFocusable = true
        popupWindow!!.isOutsideTouchable = true
    }

    //Listener which is invoked when we need to capture for any metrics associated with the tutorial
    class FylTutorialDismissListener(
        private val tutorialActionsNotifier: TutorialActionsNotifier,
    ) : PopupWindow.OnDismissListener {
        /**
         * COMPLETE is sent for any dismissal, not only after Done.
         */
        override fun onDismiss() {
            tutorialActionsNotifier.actionPerformed(TutorialAction.COMPLETE, TutorialType.FYL_TUTORIAL)
        }
    }

    //listener class which handles the actions of the tutorial
    inner class FylTutorialActionsListener(
        val context: Context,
        val controller: FylTutorialController,
    ) : TutorialActionsNotifier.Listener {
        /**
         * A null or unexpected action falls through to the else branch and is reported with
         * Log.wtf.
         */
        override fun onTutorialAction(action: TutorialAction?) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, String.format("onTutorialAction - action: %s", action))
            }
            when (action) {
                TutorialAction.START -> {
                    recordUserActionMetric(startAction)
                }
                TutorialAction.COMPLETE -> {
                    recordUserActionMetric(completionAction)
                }
                else -> //should never happen
                    Log.wtf(TAG, "onTutorialAction: Unexpected tutorial action " + action)
            }
        }

        private fun recordUserActionMetric(action: String) {
            // Both metrics share the companion's identifier and this controller's tutorial type.
            TutorialUtils.recordUserActionMetric(context, action, identifier, getTutorialType())
        }

        /**
         * These are fixed metric names, read by recordUserActionMetric for START and COMPLETE
         * respectively.
         */
        val startAction: String
            get() = "CS_APP_LAUNCHED_FYL_TTL"
        val completionAction: String
            get() = "FYL_COMPLETED"
    }

    fun isNewUser(accountId: String): Boolean {
        // The check uses the application context, not the activity, together with the account id
        // from the map cache.
        return NewUserTracker.isNewUser(activity.applicationContext, accountId)
    }

    fun isForYouLibraryMigrationEnabled(): Boolean {
        return LauncherState.getForYouLibraryState().isEnabled()
    }

    companion object {
        private val TAG = FireLog.getTag(FylTutorialController::class.java)
        private val identifier = TutorialMode.Identifier.FYL_TUTORIAL.metricIdentifier
        private val COMPLETED_SHARED_PREF_NAME = TutorialType.FYL_TUTORIAL.completedSharedPrefName
        @JvmStatic
        fun create(activity: Activity, containerViewId: Int, notifier: TutorialActionsNotifier): FylTutorialController {
            return FylTutorialController(activity, containerViewId, notifier)
        }
    }
}
