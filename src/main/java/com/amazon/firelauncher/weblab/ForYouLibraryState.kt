/*
 * Tracks whether the consolidated For You/Library experience is on and publishes that as a
 * StateFlow and as listener callbacks. The flag is the OR of two sources: the weblab treatment and
 * a secure setting. Each source has a change hook: a WeblabController update listener, and a
 * ContentObserver on a background HandlerThread. Both hooks call updateState, which recomputes the
 * flag and pushes it to the flow and the listeners only when it differs. getTabSpecs and
 * getContentChannels recompute the flag live instead of reading the flow, so they can disagree
 * with isEnabled() until the next callback arrives.
 */
package com.amazon.firelauncher.weblab

import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.HandlerThread
import android.os.Process
import android.provider.Settings
import android.util.Log
import com.amazon.firecard.deviceclient.SingletonHolder
import com.amazon.firecard.utility.FireLog
import com.amazon.firecard.utility.weblab.Weblab
import com.amazon.firecard.utility.weblab.WeblabController
import com.amazon.firelauncher.LauncherApp
import com.amazon.firelauncher.LauncherState
import com.amazon.firelauncher.channels.ContentChannels
import com.amazon.firelauncher.tabs.DaliTabSpecsPfmRestrictions
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Singleton class that represents the state of the For You/Library feature.
 * For You/Library feature is enabled if Weblab FIRELAUNCHER_783985 is
 * set to treatment T1 or secure settings key fyl_override is enabled.
 */
class ForYouLibraryState(val applicationContext: Context) {

    /**
     * Listener to listen for state changes (i.e. enable or disable For You/Library)
     */
    interface FylStateChangeListener {
        /**
         * Callback triggered on For You/Library state change.
         *
         * @param isFylEnabled true if For You/Library was enabled, and false otherwise.
         */
        fun onStateChange(isFylEnabled: Boolean)
    }

    /**
     * Starts false but is set from the real sources during init, before any caller can obtain the
     * instance.
     */
    private val _fylEnabled = MutableStateFlow(false)
    val fylEnabled: StateFlow<Boolean> = _fylEnabled.asStateFlow()
    /**
     * The LinkedHashSet ignores duplicate registrations and keeps callbacks in registration order.
     * All access is guarded by synchronizing on the set itself.
     */
    private val listeners: MutableSet<FylStateChangeListener> = LinkedHashSet()
    private val weblabUpdateListener: WeblabController.UpdateListener = WeblabUpdateListener()
    /**
     * The context must be the LauncherApp, otherwise the cast throws. Kotlin runs initializers in
     * textual order, so this field must stay above the init block, which reads it.
     */
    private val weblabController: WeblabController = (applicationContext as LauncherApp).weblabController

    /**
     * The weblab listener is registered before the first read so that a treatment update arriving
     * during construction still goes through updateState.
     */
    init {
        weblabController.addUpdateListener(weblabUpdateListener)
        initializeStateFlow()
        setUpSecureSettingObserver(applicationContext)
    }

    fun isEnabled(): Boolean {
        return fylEnabled.value
    }

    // Returns the tab content target IDs of the tab specs from the tab spec provider.
    fun getDefaultTabSpecs(): List<String> {
        return LauncherState.getTabSpecProvider().tabSpecs.map { it.targetInfo.tabContentTargetId }
    }

    /**
     * Returns the default tab IDs without the ones filtered for the given PFM, and without For You
     * when landingOnForYou is set. Returns an empty list if pfmName is null, or if landingOnForYou
     * is set while For You/Library is disabled.
     */
    fun getTabSpecs(landingOnForYou: Boolean, pfmName: String?): List<String> {
        val forYouLibraryFeatureEnabled = isForYouLibraryFeatureEnabled()
        // && binds tighter than ||, so this reads as (landingOnForYou && feature off) || pfmName
        // == null. A null pfmName returns an empty list even when landingOnForYou is false.
        if (landingOnForYou && !forYouLibraryFeatureEnabled || pfmName == null) {
            return emptyList()
        }

        val defaultTabSpecs = getDefaultTabSpecs()
        val afterPreflightTabSpecs =
            DaliTabSpecsPfmRestrictions.tabTargetsToFilterFromPfm(pfmName).toMutableList()
        if (landingOnForYou) {
            afterPreflightTabSpecs.add("FOR_YOU_ALL")
        }
        // minus removes every occurrence of any listed ID. Example: defaults [FOR_YOU_ALL, A, B],
        // the PFM filters [A], landingOnForYou true, so the result is [B].
        return defaultTabSpecs.minus(afterPreflightTabSpecs.toSet())
    }

    /**
     * Returns the content channels depending on whether the FYL Weblab/Secure Setting is enabled or not
     */
    fun getContentChannels(): Set<ContentChannels> {
        // When the feature is on, LIBRARY is dropped and only FOR_YOU_DALI and APPS remain.
        return if (isForYouLibraryFeatureEnabled()) FYL_ENABLED_CONTENT_CHANNELS else FYL_DISABLED_CONTENT_CHANNELS
    }

    fun registerChangeListener(fylStateChangeListener: FylStateChangeListener) {
        synchronized(listeners) { listeners.add(fylStateChangeListener) }
    }

    fun unregisterChangeListener(fylStateChangeListener: FylStateChangeListener) {
        synchronized(listeners) { listeners.remove(fylStateChangeListener) }
    }

    private fun setUpSecureSettingObserver(context: Context) {
        val handlerThread = HandlerThread(TAG, Process.THREAD_PRIORITY_BACKGROUND)
        handlerThread.start()
        val resolver = context.contentResolver
        resolver.registerContentObserver(
            Settings.Secure.getUriFor(SECURE_SETTING_STRING),
            false,
            object : ContentObserver(Handler(handlerThread.looper)) {
                // This runs on the HandlerThread's looper, so listeners notified from here are
                // called on that background thread, not the main thread.
                override fun onChange(selfChange: Boolean, uri: Uri?) {
                    updateState()
                }
            }
        )
    }

    private val isFylSecureSettingEnabled: Boolean
        get() {
            // An unset key reads as the default 0. Only exactly 1 enables the override, so a value
            // such as 2 counts as off.
            val settingsStatus = Settings.Secure.getInt(applicationContext.contentResolver, SECURE_SETTING_STRING, 0)
            return 1 == settingsStatus
        }

    private val isForYouLibraryWeblabEnabled: Boolean
        get() {
            // This records a trigger every time it is read, which includes each getTabSpecs and
            // getContentChannels call.
            val fylWeblabTreatment = weblabController.getTreatmentAndRecordTrigger(forYouLibraryWeblab)
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Current ForYouLibraryConsolidationWeblab Treatment: $fylWeblabTreatment")
            }
            return Weblab.Treatment.C != fylWeblabTreatment
        }

    private fun initializeStateFlow() {
        updateStateFlow(isForYouLibraryFeatureEnabled())
    }

    private fun isForYouLibraryFeatureEnabled(): Boolean {
        return isForYouLibraryWeblabEnabled || isFylSecureSettingEnabled
    }

    /**
     * This can run on the observer thread or on the weblab update thread. The flow and the
     * listeners change only when the recomputed value differs from the stored one, so repeated
     * callbacks with no change are silent.
     */
    private fun updateState() {
        val currentFylStatus = isForYouLibraryFeatureEnabled()
        val previousFylStatus = _fylEnabled.value

        if (previousFylStatus != currentFylStatus) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "For You Library state changed from $previousFylStatus to $currentFylStatus")
            }
            updateStateFlow(currentFylStatus)
            notifyListeners(currentFylStatus)
        }
    }

    private fun updateStateFlow(currentFylStatus: Boolean) {
        _fylEnabled.update { currentFylStatus }
    }

    private fun notifyListeners(newStatus: Boolean) {
        // The set is copied under the lock and the callbacks run outside it. A listener can
        // therefore register or unregister during onStateChange without a
        // ConcurrentModificationException, and a slow listener does not block registration.
        val snapshot = synchronized(listeners) { listeners.toList() }
        for (listener in snapshot) {
            listener.onStateChange(newStatus)
        }
    }

    private inner class WeblabUpdateListener : WeblabController.UpdateListener {
        override fun onUpdated(controller: WeblabController) {
            updateState()
        }
    }

    companion object {
        private val TAG = FireLog.getTag(ForYouLibraryState::class.java)
        private const val SECURE_SETTING_STRING = "fyl_override"
        private val forYouLibraryWeblab: Weblab = ForYouLibraryConsolidationWeblab.FylWeblab
        private val FYL_DISABLED_CONTENT_CHANNELS = setOf(
            ContentChannels.FOR_YOU_DALI,
            ContentChannels.APPS,
            ContentChannels.LIBRARY
        )
        private val FYL_ENABLED_CONTENT_CHANNELS = setOf(
            ContentChannels.FOR_YOU_DALI,
            ContentChannels.APPS
        )
        private val singletonHolder =
            SingletonHolder { context: Context -> ForYouLibraryState(context) }

        @JvmStatic
        fun getInstance(applicationContext: Context): ForYouLibraryState {
            // This delegates to the holder, which was given the constructor as its factory, so
            // callers should use it rather than constructing the class directly.
            return singletonHolder.getInstance(applicationContext)
        }
    }
}
