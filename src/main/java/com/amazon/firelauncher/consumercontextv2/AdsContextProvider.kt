/*
 * Keeps a state flow describing the device's advertising settings and publishes it as either
 * loading or loaded. At construction one coroutine on the dispatcher reads every setting,
 * publishes the first state, and only then registers the content observer and the SIS ID listener.
 * Each later change is relaunched on the same dispatcher, re-reads only the changed value and
 * rebuilds the whole state. The mutable fields are shared by these coroutines; with the default
 * single-thread dispatcher they are all read and written on one thread. The state is loaded once
 * advertising ID, opt-out and DTCP flag are non-null, while the OTAD values and SIS ID never hold
 * it back.
 */
package com.amazon.firelauncher.consumercontextv2

import android.content.ComponentName
import android.content.ContentResolver
import android.content.Context
import android.content.pm.PackageManager
import android.database.ContentObserver
import android.net.Uri
import android.provider.Settings
import android.util.Log

import androidx.annotation.VisibleForTesting

import com.amazon.firecard.utility.FireLog
import com.amazon.firecard.utility.RuntimeUtils
import com.amazon.firelauncher.metrics.MetricsComponent
import com.amazon.firelauncher.sis.SisManager
import com.amazon.firemetrics.EventMetric
import com.amazon.firemetrics.MetricReporter
import com.amazon.firemetrics.MetricsValidationException

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The scope is only captured by the launches below, and the default dispatcher is a new single
 * thread named after TAG.
 */
internal class AdsContextProvider(
    scope: CoroutineScope,
    context: Context,
    private val sisManager: SisManager,
    private val packageManager: PackageManager,
    private val metricReporter: MetricReporter,
    private val dispatcher: CoroutineDispatcher = newSingleThreadContext(TAG),
    private val contentResolver: ContentResolver = context.applicationContext.contentResolver
) : ConsumerContextProvider<AdsContext> {

    private val appContext = context.applicationContext

    /**
     * The initial Loading names all five settings, whereas updateContext only ever lists the three
     * required ones.
     */
    private val contextFlow = MutableStateFlow<ContextState<AdsContext>>(
        ContextState.Loading(
            setOf(
                "ADVERTISING_ID",
                "OPT_OUT",
                "IS_DTCP_ENABLED",
                "OTAD_STATUS",
                "OTAD_ELIGIBILITY"
            )
        )
    )

    override val context: Flow<ContextState<AdsContext>>
        get() = contextFlow.asStateFlow()

    /**
     * Null means not yet read; because each getter below returns a non-null value, the three
     * nullable settings are all set once initContext has run.
     */
    private var isDtcpEnabled: Boolean? = null
    private var advertisingId: String? = null
    private var optOut: Boolean? = null
    private var otadStatus: String = UNSET
    private var otadEligibility: String = UNSET
    private var sisId: String? = null

    private fun registerListeners() {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "register listeners")
        }
        // Passing false for descendants means only these exact URIs trigger onChange.
        contentResolver.registerContentObserver(ADVERTISING_ID_URI, false, contentObserver)
        contentResolver.registerContentObserver(OPT_OUT_URI, false, contentObserver)
        contentResolver.registerContentObserver(IS_DTCP_ENABLED_URI, false, contentObserver)
        contentResolver.registerContentObserver(OTAD_STATUS_URI, false, contentObserver)
        contentResolver.registerContentObserver(OTAD_ELIGIBILITY_URI, false, contentObserver)
        sisManager.registerSisIdChangeListener(sisIdChangeListener)
    }

    @VisibleForTesting
    internal val contentObserver = object : ContentObserver(null) {
        override fun onChange(selfChange: Boolean, uri: Uri?) {
            scope.launch(dispatcher) {
                handleSettingsChange(uri)
            }
        }
    }

    @VisibleForTesting
    internal val sisIdChangeListener = SisManager.SisIdChangeListener { newSisId ->
        scope.launch(dispatcher) {
            handleSisIdChange(newSisId)
        }
    }

    init {
        // Reading first and registering afterwards means no change handler runs before the fields
        // hold their initial values.
        scope.launch(dispatcher) {
            initContext()
            registerListeners()
        }
    }

    private fun initContext() {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "init context")
        }

        advertisingId = getAdvertisingId()
        optOut = getOptOut()
        isDtcpEnabled = isDtcpEnabled()
        otadStatus = getOtadStatus()
        otadEligibility = getOtadEligibility()
        // Falls back to the current field when the manager reports no SIS ID.
        sisId = sisManager.sisId ?: sisId
        updateContext()
    }

    @VisibleForTesting
    internal fun handleSettingsChange(uri: Uri?) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "handleSettingsChange for uri $uri")
        }
        // URIs are matched by equality against the companion constants; an unknown URI returns
        // early without publishing a new state.
        when (uri) {
            ADVERTISING_ID_URI -> advertisingId = getAdvertisingId()
            OPT_OUT_URI -> optOut = getOptOut()
            IS_DTCP_ENABLED_URI -> isDtcpEnabled = isDtcpEnabled()
            OTAD_STATUS_URI -> otadStatus = getOtadStatus()
            OTAD_ELIGIBILITY_URI -> otadEligibility = getOtadEligibility()
            else -> return
        }
        updateContext()
    }

    @VisibleForTesting
    internal fun handleSisIdChange(sisId: String) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "SIS ID changed: ${RuntimeUtils.obscure(sisId)}")
        }
        this.sisId = sisId
        updateContext()
    }

    private fun updateContext() {
        // Only these three gate the loaded state, so a Loaded context can carry UNSET OTAD values
        // and a null SIS ID.
        if (advertisingId != null && optOut != null && isDtcpEnabled != null) {
            contextFlow.value = ContextState.Loaded(
                AdsContext(
                    advertisingId!!, optOut!!, isDtcpEnabled!!,
                    otadStatus, otadEligibility, sisId
                )
            )
        } else {
            // For example, with only optOut still null this publishes Loading({"OPT_OUT"}).
            val loadingSpecs = mutableSetOf<String>()
            if (advertisingId == null) {
                loadingSpecs.add("ADVERTISING_ID")
            }

            if (optOut == null) {
                loadingSpecs.add("OPT_OUT")
            }

            if (isDtcpEnabled == null) {
                loadingSpecs.add("IS_DTCP_ENABLED")
            }

            contextFlow.value = ContextState.Loading(loadingSpecs)
        }
    }

    /*
     * Function to check if DTCP is enabled.
     *
     * Reads the [IS_DTCP_ENABLED_SETTING_KEY] global setting. If the entry does not exist,
     * getInt throws [Settings.SettingNotFoundException] and the KSO component's enabled
     * state is used instead.
     */
    private fun isDtcpEnabled(): Boolean {
        // A stored value of 0 gives false and any other number gives true; a missing entry with
        // KSO enabled yields 1 from the fallback, hence true.
        return try {
            Settings.Global.getInt(appContext.contentResolver, IS_DTCP_ENABLED_SETTING_KEY)
        } catch (e: Settings.SettingNotFoundException) {
            /* If the above setting is not found, we fallback to KSO enable/disable check */
            handleDtcpSettingError()
        } != 0
    }

    private fun handleDtcpSettingError(): Int {
        val ksoComponentName = ComponentName(
            "com.amazon.kindle.kso",
            "com.amazon.kindle.kso.launch.OS5LaunchActivity"
        )
        // Any state other than explicitly enabled, including the default state, counts as
        // disabled.
        val ksoEnabled = packageManager.getComponentEnabledSetting(ksoComponentName) ==
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED
        val ksoEnabledInt = if (ksoEnabled) 1 else 0
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(
                TAG,
                "$IS_DTCP_ENABLED_SETTING_KEY global setting not found, " +
                    "falling back to kso component enable setting: $ksoEnabled"
            )
        }
        // An event is recorded on every fallback, so both the initial read and each DTCP change
        // notification with a missing entry report one.
        val metric = EventMetric(
            MetricsComponent.CONSUMER_CONTEXT.toString(),
            "DtcpSettingNotFound"
        )
        metric.addProducer(TAG)
        metric.addReason(
            if (ksoEnabled) "KsoPackageEnabled" else "KsoPackageDisabled"
        )
        try {
            metricReporter.record(metric)
        } catch (e: MetricsValidationException) {
            // A validation failure is passed to RuntimeUtils.warnOrDie instead of being rethrown
            // from here.
            RuntimeUtils.warnOrDie(
                TAG,
                "Error recording metric  $metric Message:  ${e.message}"
            )
        }
        return ksoEnabledInt
    }

    /**
     * A missing entry becomes UNSET, so advertisingId is never null after a read.
     */
    private fun getAdvertisingId(): String =
        Settings.Secure.getString(appContext.contentResolver, ADVERTISING_ID_SETTING_KEY)
            ?: UNSET

    /**
     * A missing entry is treated as 0, meaning not opted out; any non-zero value such as 1 means
     * opted out.
     */
    private fun getOptOut(): Boolean {
        return try {
            Settings.Secure.getInt(appContext.contentResolver, OPT_OUT_SETTING_KEY)
        } catch (e: Settings.SettingNotFoundException) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, String.format("Secure setting not found for $OPT_OUT_SETTING_KEY\$"))
            }
            0
        }.let {
            it != 0
        }
    }

    /**
     * Like the OTAD eligibility getter below, a missing entry yields UNSET, which the loaded state
     * carries as is.
     */
    private fun getOtadStatus() =
        Settings.Secure.getString(appContext.contentResolver, OTAD_STATUS_SETTING_KEY)
            ?: UNSET

    private fun getOtadEligibility() =
        Settings.Secure.getString(appContext.contentResolver, OTAD_ELIGIBILITY_SETTING_KEY)
            ?: UNSET

    companion object {
        /**
         * Sentinel for string settings that are absent from Settings.Secure.
         */
        internal const val UNSET = "unset"

        /**
         * Besides logging, this tag names the thread of the default dispatcher.
         */
        @VisibleForTesting
        val TAG = "${FireLog.getTag(AdsContextProvider::class.java)}V2"

        // The key of the IS_DTCP_ENABLED setting.
        internal const val IS_DTCP_ENABLED_SETTING_KEY = "IS_DTCP_ENABLED"

        // The key of the opt-out of interest-based ads setting.
        internal const val OPT_OUT_SETTING_KEY = "limit_ad_tracking"

        // The key of the advertising ID setting.
        internal const val ADVERTISING_ID_SETTING_KEY = "advertising_id"

        /**
         * Both OTAD keys are read from Settings.Secure and are optional in the published context.
         */
        internal const val OTAD_STATUS_SETTING_KEY = "otad_status"

        internal const val OTAD_ELIGIBILITY_SETTING_KEY = "otad_eligibility"

        /**
         * These URIs must come from the same table that each getter reads, Secure for four keys
         * and Global for DTCP, or handleSettingsChange would not match them.
         */
        val OPT_OUT_URI: Uri = Settings.Secure.getUriFor(OPT_OUT_SETTING_KEY)
        val ADVERTISING_ID_URI: Uri = Settings.Secure.getUriFor(ADVERTISING_ID_SETTING_KEY)
        val IS_DTCP_ENABLED_URI: Uri = Settings.Global.getUriFor(IS_DTCP_ENABLED_SETTING_KEY)
        val OTAD_STATUS_URI: Uri = Settings.Secure.getUriFor(OTAD_STATUS_SETTING_KEY)
        val OTAD_ELIGIBILITY_URI: Uri = Settings.Secure.getUriFor(OTAD_ELIGIBILITY_SETTING_KEY)
    }
}
