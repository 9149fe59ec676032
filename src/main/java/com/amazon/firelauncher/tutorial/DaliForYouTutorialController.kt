/*
 * Shows a one-time popup that teaches the user about the For You page, laid over the launcher's
 * container view. shouldShowTutorial runs a chain of checks: account, network, the stored
 * completion flag, new user, the tab restriction for the PFM, and the current page. Some of these
 * checks also record completion. startTutorial builds the popup and, when there is room, moves the
 * real nav bar into it so that tab taps still work. Events go through the TutorialActionsNotifier:
 * this controller sends START, EXIT and COMPLETE, and its own registered listener responds by
 * closing the tutorial and recording metrics. isActive is the shared gate that stops repeated
 * events from acting twice.
 */
package com.amazon.firelauncher.tutorial

import amazon.fluid.widget.ViewPagerTabBar
import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupWindow
import com.amazon.firecard.utility.FireLog
import com.amazon.firecard.utility.RuntimeUtils
import com.amazon.firelauncher.LauncherApp
import com.amazon.firelauncher.LauncherPreferenceManager
import com.amazon.firelauncher.LauncherState
import com.amazon.firelauncher.NewUserTracker
import com.amazon.firelauncher.R
import com.amazon.firelauncher.tabs.DaliTabSpecsPfmRestrictions
import com.amazon.firelauncher.utils.Utils

/**
 * Each instance registers a listener with the notifier as soon as it is built, so tearDown must be
 * called to deregister it.
 */
class DaliForYouTutorialController(private val activity: Activity, private val containerViewId: Int, notifier: TutorialActionsNotifier, magazineActions: MagazineActions) : TutorialController {
    /**
     * Null until the first start; setupPageViews replaces it on every start.
     */
    var popupWindow: PopupWindow? = null;
    /**
     * The listener uses this to decide whether EXIT and COMPLETE should close the tutorial and
     * record a metric.
     */
    private var isActive = false;
    /**
     * Filled lazily by findContainerView and then reused.
     */
    private var containerView: ViewGroup? = null

    /**
     * Views
     */
    var daliEducationContainer: View? = null
    /**
     * Set by setupPageViews; detachNavBarFromDaliForYouTutorial checks daliEducationContainer
     * first so this is never read before it is set.
     */
    private lateinit var tempNavBarHolder: FrameLayout
    /**
     * The nav bar's original parent, kept so the nav bar can be put back when the tutorial closes.
     */
    private var realNavBarHolder: ViewGroup? = null
    /**
     * Marks where the nav bar goes back: it is re-inserted at this view's index in the original
     * parent.
     */
    private var searchBarView: View? = null

    /**
     * This stays false in this class, so every new user is marked completed and never sees the
     * tutorial.
     */
    private var shouldShowTutorialForNewUser = false
    private val magazineActions: MagazineActions;
    private val notifier: TutorialActionsNotifier;
    /**
     * The completion flag under COMPLETED_SHARED_PREF_NAME, defaulting to false; it is written
     * when the tutorial is closed or skipped.
     */
    private var completionPref: SettingHolder<Boolean>
    /**
     * Reported by saveState so a restored tutorial knows how it was started.
     */
    private var wasExternalStart = false;

    val listener: TutorialActionsNotifier.Listener

    init {
        this.magazineActions = magazineActions
        this.notifier = notifier
        completionPref = LauncherPrefHolder.createBoolHolder(activity.baseContext, COMPLETED_SHARED_PREF_NAME, false)
        listener = ForYouTutorialActionsListener(activity.baseContext, this)
        // Registered under FOR_YOU_TUTORIAL; tearDown deregisters the same listener object.
        notifier.registerListener(TutorialType.FOR_YOU_TUTORIAL, listener)
    }

    /**
     * Clears the active flag and writes false under the completion key so the checks in
     * shouldShowTutorial can pass again.
     */
    override fun resetState() {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Resetting ForYou tutorial state")
        }
        isActive = false
        val prefs = LauncherPreferenceManager.getRestorableSharedPreferences(activity.getApplicationContext())
        val editor = prefs.edit()
        editor.putBoolean(COMPLETED_SHARED_PREF_NAME, false)
        Utils.commitPreferenceEdit(editor)
    }

    fun getPfm(activity: Activity): String? {
        return (activity.getApplication() as LauncherApp).mapCache.pfm
    }

    /**
     * @return true if the Tutorial has not been run before and should be shown.
     */
    override fun shouldShowTutorial(): Boolean {
        // The checks run in order and the first failing one returns. Only the new-user case and
        // the already-on-For-You case store completion; the others may pass on a later call.
        val accountId = getAccountId(activity)
        if (accountId == null) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "Not showing Dali FY education to unregistered device")
            }
            return false
        }
        if (!TutorialUtils.isNetworkConnected(activity.getApplicationContext())) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "Device is not connected, do not show tutorial")
            }
            return false
        }
        val prefs = LauncherPreferenceManager.getRestorableSharedPreferences(activity.getApplicationContext())
        val fyCompleted = prefs.getBoolean(COMPLETED_SHARED_PREF_NAME, false)
        if (fyCompleted) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "User has seen the ForYou page or has been through the tutorial, do not show tutorial")
            }
            return false
        }

        // A new user is never shown the tutorial. Marking it complete means later calls stop at
        // the fyCompleted check.
        if (NewUserTracker.isNewUser(activity.getApplicationContext(), accountId) && !shouldShowTutorialForNewUser) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "New user with Dali enabled detected, no need to show tutorial")
            }
            completionPref.putValue(true)
            return false
        }
        // getPfm may return null; toString on a nullable String then gives the text "null", which
        // is passed to the restriction check.
        if (!DaliTabSpecsPfmRestrictions.isTabExperienceEnabledForPfm(getPfm(activity).toString())) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "Dali Tab is disabled, no need to show tutorial")
            }
            return false
        }
        // According to the log, page 0 is the For You page. A user already looking at it counts as
        // having seen it.
        if (magazineActions.currentPage == 0) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "User is currently on the For You page, do not show tutorial and record as complete")
            }
            completionPref.putValue(true);
            return false;
        }
        return true;
    }

    private fun getAccountId(activity: Activity): String? {
        return (activity.getApplication() as LauncherApp).mapCache.accountId
    }

    /**
     * Start the tutorial with default parameters.
     */
    override fun startTutorial() {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Starting the For You tutorial")
        }
        isActive = true
        wasExternalStart = false
        // START is sent before the popup exists; the listener only records the start metric for
        // it.
        notifier.actionPerformed(TutorialAction.START, TutorialType.FOR_YOU_TUTORIAL)
        // The nav bar is shown in portrait, or in landscape when the screen is tall enough. For
        // example, a landscape screen 800 px tall at density 1.5 is about 533 dp, which is below
        // 800, so no nav bar is shown.
        val screenHeight = getScreenHeightDps()
        val hasNavBar = orientation == Configuration.ORIENTATION_PORTRAIT
                || screenHeight >= MAX_DP_HEIGHT

        // This must run before attaching, because the nav bar is added to tempNavBarHolder, which
        // is created here.
        setupPageViews()
        if (hasNavBar) {
            attachNavBarToDaliForYouTutorial()
        }
        // The popup is anchored to the top of the container view, which findContainerView may
        // return as null.
        if (popupWindow != null) {
            popupWindow!!.showAtLocation(
                findContainerView(), Gravity.TOP, 0, 0
            )
        }
    }

    /**
     * Start the tutorial pages from requested index.
     *
     * @param index Start position for slides user want
     */
    override fun startTutorial(index: Int) {
        // The index is ignored because the tutorial has a single page.
        startTutorial()
    }

    /**
     * Start the tutorial with external start parameters.
     */
    override fun startTutorialExternal() {
        startTutorial()
        // Set after startTutorial, because startTutorial resets this flag to false.
        wasExternalStart = true
    }

    /**
     * Start the tutorial from requested index.
     *
     * @param index Start position for slides user want
     */
    override fun startTutorialExternal(index: Int) {
        startTutorialExternal()
    }

    /**
     * @return Whether or not the Tutorial is active.
     */
    override fun isTutorialActive(): Boolean {
        return isActive
    }

    /**
     * Declares what type of tutorial this is.
     *
     * @return the tutorialType
     */
    override fun getTutorialType(): TutorialType {
        return TutorialType.FOR_YOU_TUTORIAL
    }

    /**
     * Returns true if the Tutorial has been completed by the user.
     */
    override fun isCompleted(): Boolean {
        val isCompleted: Boolean = completionPref.getValue()
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "isCompleted(): - completed $isCompleted")
        }
        return isCompleted
    }

    /**
     * Pausing has no effect on this tutorial.
     */
    override fun pauseTutorial() {}

    /**
     * Close the current tutorial.
     */
    override fun closeTutorial() {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Close tutorial")
        }
        // isActive is cleared before dismissing. The dismiss listener sends COMPLETE, which is
        // then ignored, and the EXIT sent by dismissPopupWindow is ignored as well.
        isActive = false;
        completionPref.putValue(true);
        // The nav bar goes back to its original parent before the popup that holds it is
        // dismissed.
        detachNavBarFromDaliForYouTutorial();
        dismissPopupWindow();
    }

    /**
     * Nullify any listeners, popups, etc. to prevent leaks.
     */
    override fun tearDown() {
        // Unlike closeTutorial, this does not store completion. Because isActive is false, the
        // COMPLETE and EXIT sent by the dismissal are ignored.
        isActive = false
        dismissPopupWindow();
        detachNavBarFromDaliForYouTutorial();
        notifier.deregisterListener(TutorialType.FOR_YOU_TUTORIAL, listener);
    }

    /**
     * Save the state of the Tutorial to a bundle.
     *
     * @param bundle This bundle will be saved to.
     */
    override fun saveState(bundle: Bundle?) {
        // Only an active tutorial is saved. The page is always 0, since there is one page.
        if (isTutorialActive() && bundle != null) {
            bundle.putInt("page", 0)
            bundle.putString("tutorialType", getTutorialType().toString())
            bundle.putBoolean("externalStart", wasExternalStart)
        }
    }

    private fun setupPageViews() {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Setting up page views for the For You Tutorial")
        }
        val inflater = LayoutInflater.from(ContextThemeWrapper(activity, R.style.Theme_Fluid_Dark))
        // Inflated with no parent; the popup is sized by WRAP_CONTENT.
        daliEducationContainer = inflater.inflate(R.layout.dali_education_container, null)
        tempNavBarHolder = daliEducationContainer!!
            .findViewById(R.id.duplicate_nav_bar_placeholder)
        val doneBtn = daliEducationContainer!!.findViewById<Button>(R.id.forYouTutorialDone)
        // Done moves to page 0 and then dismisses the popup. ForYouDismissListener then sends
        // COMPLETE, which closes the tutorial and records the completion metric while it is
        // active.
        doneBtn.setOnClickListener { v: View? ->
            magazineActions.goToPage(0)
            if (popupWindow != null && popupWindow!!.isShowing()) {
                popupWindow!!.dismiss()
            }
        }
        if (isForYouLibraryMigrationEnabled) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "ForYouLibraryState is enabled, update layout params for the For You Tutorial")
            }
            // With the library migration enabled, the pointer arrow gets a side offset taken from
            // resources.
            val forYouButtonPointer = daliEducationContainer!!.findViewById<ImageView>(R.id.dali_education_pointer)
            val layout = forYouButtonPointer.getLayoutParams() as FrameLayout.LayoutParams
            layout.leftMargin = activity.getResources().getDimensionPixelSize(R.dimen.fyl_dali_education_side_offset)
            forYouButtonPointer.setLayoutParams(layout)
        }
        popupWindow = PopupWindow(daliEducationContainer, ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT)
        if (popupWindow != null) {
            // Every dismissal, whether by Done, by outside touch or by code, sends COMPLETE
            // through this listener.
            popupWindow!!.setOnDismissListener(ForYouDismissListener(notifier))
            popupWindow!!.setFocusable(false)
            popupWindow!!.setOutsideTouchable(true)
        }
    }

    private fun dismissPopupWindow() {
        if (popupWindow != null && popupWindow!!.isShowing()) {
            // EXIT is sent only when the popup was actually showing. The listener ignores it
            // while the tutorial is inactive.
            popupWindow!!.dismiss()
            // EXIT is sent after the dismiss, so both COMPLETE and EXIT reach the listener.
            notifier.actionPerformed(TutorialAction.EXIT, TutorialType.FOR_YOU_TUTORIAL)
        }
    }

    private fun attachNavBarToDaliForYouTutorial() {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "attach nav bar to EducationTutorial")
        }

        val navBarHolder = activity.findViewById<FrameLayout>(R.id.menu_bar_container);
        if (navBarHolder == null) {
            RuntimeUtils.warnOrDie(TAG, "navBar is null when trying to attach it to Education Tutorial")
            return
        }
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "Found navbar, attach to education popup window");
        }
        searchBarView = activity.findViewById<View>(R.id.search_bar_widget)
        realNavBarHolder = navBarHolder.getParent() as ViewGroup
        if (realNavBarHolder != null) {
            // A view must be removed from its parent before it is added to another parent;
            // otherwise addView throws IllegalStateException.
            realNavBarHolder!!.removeView(navBarHolder)
        }

        val tabBar = navBarHolder.findViewById<ViewPagerTabBar>(R.id.tab_container);
        // This replaces the tab click handling while the tutorial is active. Tab 0 completes the
        // tutorial and any other tab exits it, and both close it through the listener. The detach
        // step calls resetMagazineNavBarListener afterwards.
        tabBar.setOnTabClickListener { index: Int, view: View? ->
            magazineActions.goToPage(index)
            if (index == 0) {
                notifier.actionPerformed(TutorialAction.COMPLETE, TutorialType.FOR_YOU_TUTORIAL)
            } else {
                notifier.actionPerformed(TutorialAction.EXIT, TutorialType.FOR_YOU_TUTORIAL)
            }
        }
        tempNavBarHolder.addView(navBarHolder)
        tempNavBarHolder.visibility = View.VISIBLE
    }

    private fun detachNavBarFromDaliForYouTutorial() {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "detach nav bar from EducationTutorial")
        }
        // A null container means setupPageViews never ran, so tempNavBarHolder would still be
        // uninitialized.
        if (daliEducationContainer == null) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "popupWindow is null, not detaching")
            }
            return
        }
        magazineActions.resetMagazineNavBarListener()

        // The nav bar is found here only if the attach step moved it into the popup.
        val navBarHolder = tempNavBarHolder.findViewById<FrameLayout>(R.id.menu_bar_container);
        if (navBarHolder != null) {
            tempNavBarHolder.removeView(navBarHolder)
            tempNavBarHolder.visibility = View.GONE
            if (realNavBarHolder != null) {
                // If the search bar sits at index 1, the nav bar goes back in at 1, ahead of it.
                // If the search bar is not a child, indexOfChild gives -1 and addView appends the
                // nav bar at the end.
                realNavBarHolder!!.addView(
                    navBarHolder, realNavBarHolder!!.indexOfChild(searchBarView)
                )
            }
        }
    }

    /**
     * Uses the real display metrics, including system bars. For example, 1600 px at density 2.0
     * gives 800 dp, which meets MAX_DP_HEIGHT.
     */
    private fun getScreenHeightDps(): Float {
        val metrics = DisplayMetrics()
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics)
        val realHeight = metrics.heightPixels
        return realHeight / metrics.density
    }

    private val orientation: Int
        private get() = activity.getResources().getConfiguration().orientation

    private fun findContainerView(): ViewGroup? {
        if (containerView == null) {
            // The safe cast gives null for a view that is missing or is not a ViewGroup; a null
            // result is not cached, so the lookup is tried again on the next call.
            containerView = activity.findViewById<View>(containerViewId) as? ViewGroup
        }
        return containerView
    }

    class ForYouDismissListener(private val tutorialActionsNotifier: TutorialActionsNotifier) :
        PopupWindow.OnDismissListener {
        override fun onDismiss() {
            tutorialActionsNotifier.actionPerformed(TutorialAction.COMPLETE, TutorialType.FOR_YOU_TUTORIAL)
        }
    }

    /**
     * The controller passed in is used for the activity checks and closing, while getTutorialType
     * comes from the enclosing instance.
     */
    inner class ForYouTutorialActionsListener(
        val context: Context,
        val controller: DaliForYouTutorialController
    ) : TutorialActionsNotifier.Listener {
        override fun onTutorialAction(action: TutorialAction?) {
            if (FireLog.isLoggable(
                    TAG,
                    Log.INFO
                )
            ) FireLog.i(TAG, String.format("onTutorialAction - action: %s", action))
            // A null action falls through to the else branch.
            when (action) {
                TutorialAction.START -> TutorialUtils.recordUserActionMetric(
                    context,
                    startAction, identifier, getTutorialType()
                )
                TutorialAction.EXIT -> if (controller.isTutorialActive()) {
                    controller.closeTutorial()
                    TutorialUtils.recordUserActionMetric(
                        context,
                        exitAction, identifier, getTutorialType()
                    )
                }
                // COMPLETE only acts while the tutorial is active, so the metric is recorded once
                // even if dismissal events repeat. EXIT likewise only acts while active.
                TutorialAction.COMPLETE -> if (controller.isTutorialActive()) {
                    controller.closeTutorial()
                    TutorialUtils.recordUserActionMetric(
                        context,
                        completionAction, identifier, getTutorialType()
                    )
                }
                else -> Log.wtf(TAG, "onTutorialAction: Unexpected tutorial action $action")
            }
        }

        /**
         * Names of the metric actions passed to recordUserActionMetric together with the shared
         * identifier.
         */
        val startAction: String
            get() = "CS_APP_LAUNCHED_FOR_YOU_TTL"
        val completionAction: String
            get() = "FOR_YOU_COMPLETED"
        val exitAction: String
            get() = "FOR_YOU_EXIT_PAGE"
    }

    /**
     * Read from LauncherState on each access, so it reflects the state at the moment
     * setupPageViews runs.
     */
    val isForYouLibraryMigrationEnabled: Boolean
        get() = LauncherState.getForYouLibraryState().isEnabled()

    companion object {
        val TAG: String = FireLog.getTag(DaliForYouTutorialController::class.java)
        // The same key that resetState writes and that shouldShowTutorial reads.
        private val COMPLETED_SHARED_PREF_NAME: String = TutorialType.FOR_YOU_TUTORIAL.completedSharedPrefName

        // Screen height in dp from which the nav bar is shown with the tutorial in landscape too.
        private const val MAX_DP_HEIGHT = 800.0f

        // Metric identifier specific to DALI launcher.
        private var identifier = TutorialMode.Identifier.DALI_TUTORIAL.metricIdentifier
        // A static factory callable from Java as DaliForYouTutorialController.create.
        @JvmStatic
        fun create(
            activity: Activity, containerViewId: Int, notifier: TutorialActionsNotifier,
            magazineActions: MagazineActions
        ): DaliForYouTutorialController {
            return DaliForYouTutorialController(activity, containerViewId, notifier, magazineActions)
        }
    }
}
