/*
 * Wraps a card list adapter with five fixed views: offline message, feature rotator, tab filter
 * row, filter info and error info. Each view is registered under a string id with its builder or
 * binder and a position callback. The callbacks resolve positions through one shared
 * TabContentFixedViewPositions, which also receives the library card count. The public setters map
 * booleans onto the base class's showView and hideView. Visibility changes are forwarded to
 * listeners, and tearDown clears the listeners and unregisters the debug-setting receiver.
 */
package com.amazon.firelauncher.adapter

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.amazon.firecard.utility.FireLog
import com.amazon.firecard.utility.RuntimeUtils
import com.amazon.firelauncher.OnVisibilityChangedListener
import com.amazon.firelauncher.cardlist.CardListAdapter
import com.amazon.firelauncher.debugsettings.BuildTypeBasedDebugSettings
import com.amazon.firelauncher.view.BaseFixedViewAdapter
import com.amazon.firelauncher.view.ErrorInfoViewBuilder
import com.amazon.firelauncher.view.FeatureRotatorBinder
import com.amazon.firelauncher.view.FilterInfoViewBuilder
import com.amazon.firelauncher.view.OfflineMessageViewBuilder
import com.amazon.firelauncher.view.TabFilterRowBinder

class TabContentFixedViewAdapter(
    context: Context,
    adapter: CardListAdapter,
    featureRotatorBinder: FeatureRotatorBinder,
    tabFilterRowBinder: TabFilterRowBinder,
    filterInfoViewBuilder: FilterInfoViewBuilder,
    errorInfoViewBuilder: ErrorInfoViewBuilder,
    fylOfflineMessageViewBuilder: OfflineMessageViewBuilder,
    tag: String
) : BaseFixedViewAdapter<CardListAdapter.CardViewHolder, CardListAdapter>(adapter, tag), OnVisibilityChangedListener {
    /**
     * Kept so the debug receiver can be registered in init and unregistered in tearDown with the
     * same context.
     */
    private val context: Context
    private val tabFilterRowBinder: TabFilterRowBinder
    /**
     * Only the feature rotator binder is added here. The list is emptied in tearDown.
     */
    private var visibilityChangedListeners: MutableList<OnVisibilityChangedListener> = ArrayList()
    /**
     * Assigned in init before any fixed view is registered, so the position lambdas, which read
     * this field, find it set.
     */
    private val tabContentFixedViewPositions: TabContentFixedViewPositions
    /**
     * Set only in debuggable builds; tearDown checks it for null to decide whether to unregister.
     */
    private var debugSettingReceiver: BroadcastReceiver? = null

    companion object {
        private val TAG = FireLog.getTag(TabContentFixedViewAdapter::class.java)

        const val FEATURE_ROTATOR_POSITION = 0
        /**
         * These ids are the keys given to addFixedView, and each setter must pass the same id to
         * showView or hideView.
         */
        const val ERROR_VIEW_ID = "ERROR_INFO"
        const val FILTER_VIEW_ID = "FILTER_INFO"
        const val FYL_OFFLINE_VIEW_ID = "FYL_OFFLINE_INFO"
        const val FEATURE_ROTATOR_VIEW_ID = "FEATURE_ROTATOR"
        const val TAB_FILTER_ROW_VIEW_ID = "TAB_FILTER_ROW"
    }

    init {
        this.context = context
        this.tabFilterRowBinder = tabFilterRowBinder
        tabContentFixedViewPositions = TabContentFixedViewPositions(adapter)
        // Each position lambda ignores spanCount and asks the shared positions object, passing the
        // map of fixed view infos.
        addFixedView(
            FYL_OFFLINE_VIEW_ID,
            fylOfflineMessageViewBuilder
        ) { spanCount, fixedViewInfoMap ->
            tabContentFixedViewPositions.getFylOfflineViewPosition(
                fixedViewInfoMap
            )
        }
        addFixedView(
            FEATURE_ROTATOR_VIEW_ID,
            featureRotatorBinder
        ) { spanCount, fixedViewInfoMap ->
            tabContentFixedViewPositions.getFeatureRotatorViewPosition(
                fixedViewInfoMap
            )
        }
        addFixedView(
            TAB_FILTER_ROW_VIEW_ID,
            tabFilterRowBinder
        ) { spanCount, fixedViewInfoMap ->
            tabContentFixedViewPositions.getTabFilterRowViewPosition(
                fixedViewInfoMap
            )
        }
        addFixedView(
            FILTER_VIEW_ID,
            filterInfoViewBuilder
        ) { spanCount, fixedViewInfoMap ->
            tabContentFixedViewPositions.getFilterViewPosition(
                fixedViewInfoMap
            )
        }
        addFixedView(
            ERROR_VIEW_ID,
            errorInfoViewBuilder
        ) { spanCount, fixedViewInfoMap ->
            tabContentFixedViewPositions.getErrorViewPosition(
                fixedViewInfoMap
            )
        }
        // Of the fixed views, only the rotator binder receives onVisibilityChanged calls.
        visibilityChangedListeners.add(featureRotatorBinder)
        // Runs after every addFixedView call, so each id that these show and hide calls use is
        // already registered.
        initFeatureRotatorDisplaySettings()
        initFixedViews()
    }

    override fun onVisibilityChanged(visibility: Boolean) {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(
                TAG,
                "onVisibilityChanged:: $visibility"
            )
        }
        // Listeners are called in insertion order with the same flag.
        for (listener in visibilityChangedListeners) {
            listener.onVisibilityChanged(visibility)
        }
    }

    private fun initFixedViews() {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "Initializing fixed views")
        }

        // Filter and error messages start out hidden.
        setFilterInfoMessageVisibility(false)
        setErrorInfoMessageVisibility(false)
    }

    /**
     * In debuggable builds the rotator follows the FEATURE_ROTATOR_ENABLED debug setting: each
     * broadcast re-reads the flag, and the current value is applied once at once. In other builds
     * the rotator is shown.
     */
    private fun initFeatureRotatorDisplaySettings() {
        if (RuntimeUtils.isDebuggable()) {
            debugSettingReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    setFeatureRotatorVisibility(
                        BuildTypeBasedDebugSettings.getInstance().isFeatureRotatorEnabled
                    )
                }
            }
            // If this lookup returns null, the receiver is created but never registered, and
            // tearDown's lookup skips the unregister the same way.
            val debugSetting =
                BuildTypeBasedDebugSettings.getInstance().getDebugSettingData("FEATURE_ROTATOR_ENABLED")
            debugSetting?.registerReceiver(context, debugSettingReceiver!!)
            // Applies the current value now instead of waiting for the first broadcast.
            setFeatureRotatorVisibility(BuildTypeBasedDebugSettings.getInstance().isFeatureRotatorEnabled)
        } else {
            setFeatureRotatorVisibility(true)
        }
    }

    fun setFeatureRotatorVisibility(visible: Boolean) {
        if (visible) {
            showView(FEATURE_ROTATOR_VIEW_ID)
        } else {
            hideView(FEATURE_ROTATOR_VIEW_ID)
        }
    }

    /**
     * Logs and forwards the count only; positions change through the shared positions object, and
     * no view is shown or hidden here.
     */
    fun updateFylCardCount(cardCount: Int) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(
                TAG,
                "ForYouLibrary card count is $cardCount"
            )
        }
        tabContentFixedViewPositions.updateFylCardCount(cardCount)
    }

    fun setTabFilterRowVisibility(visible: Boolean) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(
                TAG,
                "setTabFilterRowVisibility:: $visible"
            )
        }
        if (visible) {
            showView(TAB_FILTER_ROW_VIEW_ID)
        } else {
            hideView(TAB_FILTER_ROW_VIEW_ID)
        }
    }

    fun setFilterInfoMessageVisibility(visible: Boolean) {
        if (visible) {
            showView(FILTER_VIEW_ID)
        } else {
            hideView(FILTER_VIEW_ID)
        }
    }

    fun setErrorInfoMessageVisibility(visible: Boolean) {
        if (visible) {
            showView(ERROR_VIEW_ID)
        } else {
            hideView(ERROR_VIEW_ID)
        }
    }

    /**
     * Show or hide FYL offline entrypoint view.
     *
     * @param visible Visibility indicator
     */
    fun setFylOfflineMessageVisibility(visible: Boolean) {
        if (visible) {
            showView(FYL_OFFLINE_VIEW_ID)
        } else {
            hideView(FYL_OFFLINE_VIEW_ID)
        }
    }

    /**
     * Delegates to the row binder and calls neither showView nor hideView, so the row's fixed-view
     * visibility stays as it was.
     */
    fun setFilteredCardLoadingSkeletonVisibility(visible: Boolean) {
        tabFilterRowBinder.showLoadingSkeleton(visible)
    }

    /**
     * The base teardown runs first. The listeners are then dropped so the rotator binder gets no
     * more visibility calls, and the receiver is unregistered through the same debug setting that
     * registered it.
     */
    override fun tearDown() {
        super.tearDown()
        visibilityChangedListeners.clear()
        if (debugSettingReceiver != null) {
            val debugSetting =
                BuildTypeBasedDebugSettings.getInstance().getDebugSettingData("FEATURE_ROTATOR_ENABLED")
            debugSetting?.unregisterReceiver(context, debugSettingReceiver!!)
        }
    }
}
