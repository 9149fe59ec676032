/*
 * Publishes a device context as a state flow that starts as Loading with the names of the nine
 * pending fields and becomes Loaded once a coroutine on the provider's dispatcher has read every
 * value. Demo-mode, Wi-Fi, shared-preference and content-observer callbacks each launch a
 * coroutine on that same dispatcher. Each one copies the current Loaded context with a single
 * field replaced, and does nothing while the state is not Loaded. In init the listeners are
 * registered before the snapshot is read, and the content observer after it. The descriptor id
 * comes from a content-provider query that falls back to a constant on any failure.
 */
package com.amazon.firelauncher.consumercontextv2

import android.content.Context
import android.content.SharedPreferences
import android.database.ContentObserver
import android.net.Uri
import android.os.Build
import android.util.Log
import com.amazon.firecard.utility.FireLog
import com.amazon.firecard.utility.RuntimeUtils
import com.amazon.firelauncher.DemoModeManager
import com.amazon.firelauncher.consumercontext.KetFlagProvider
import com.amazon.firelauncher.network.NetworkState
import com.amazon.firelauncher.ui.GlobalSyncReceiver
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * By default the dispatcher is one dedicated thread, so each read-copy-write of contextFlow runs
 * in turn and two callbacks cannot overwrite each other's copy. buildId defaults to the SDK level
 * as text, so level 33 gives "33".
 */
class DeviceContextProvider(
    scope: CoroutineScope,
    context: Context,
    ketFlagProvider: KetFlagProvider,
    demoModeManager: DemoModeManager,
    networkState: NetworkState,
    sharedPref: SharedPreferences,
    buildId: String = Build.VERSION.SDK_INT.toString(),
    private val dispatcher: CoroutineDispatcher = newSingleThreadContext(TAG)
) : ConsumerContextProvider<DeviceContext> {
    private val appContext = context.applicationContext

    /**
     * Collectors see this Loading state until the init coroutine replaces it with the first Loaded
     * context.
     */
    private val contextFlow =
        MutableStateFlow<ContextState<DeviceContext>>(
            ContextState.Loading(
                setOf(
                    "BUILD_ID",
                    "CLIENT_ID",
                    "CLIENT_VERSION",
                    "USER_AGENT",
                    "IS_KET_ENABLED",
                    "DEVICE_DESCRIPTOR_ID",
                    "IS_DEMO_MODE",
                    "IS_WIFI_CONNECTED",
                    "LAST_DEVICE_SYNC_TIME",
                )
            )
        )

    /**
     * Re-reads the descriptor id whenever the observed URI reports a change, moving both the query
     * and the state write onto dispatcher.
     */
    internal val deviceDescriptorIdObserver =
        object : ContentObserver(null) {
            override fun onChange(
                selfChange: Boolean,
                uri: Uri?,
            ) {
                // The safe cast skips the update when the state is not Loaded.
                scope.launch(dispatcher) {
                    if (FireLog.isLoggable(TAG, Log.INFO)) {
                        FireLog.i(TAG, "device descriptor id changed")
                    }
                    (contextFlow.value as? ContextState.Loaded)?.let { state ->
                        contextFlow.value =
                            ContextState.Loaded(
                                state.context.copy(
                                    deviceDescriptorId =
                                        getDeviceDescriptorId(
                                            appContext
                                        )
                                )
                            )
                    }
                }
            }
        }

    /**
     * Replaces only isDemoMode with the value the manager passes. A callback that arrives before
     * the first snapshot finds Loading and is dropped, but the snapshot then reads isDemo()
     * itself.
     */
    internal val demoModeListener =
        DemoModeManager.Listener { isDemo ->
            scope.launch(dispatcher) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "demo mode changes")
                }
                (contextFlow.value as? ContextState.Loaded)?.let { state ->
                    contextFlow.value =
                        ContextState.Loaded(state.context.copy(isDemoMode = isDemo))
                }
            }
        }

    internal val wifiStateListener =
        object : NetworkState.WifiStateListener {
            override fun onConnected() {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "WifiStateListener onConnected")
                }
                updateContext(true)
            }

            override fun onDisabled() {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "WifiStateListener onDisabled")
                }
                updateContext(false)
            }

            // Both Wi-Fi callbacks funnel here, setting isWifiConnected to true on connect and
            // false on disable.
            private fun updateContext(isConnected: Boolean) {
                scope.launch(dispatcher) {
                    if (FireLog.isLoggable(TAG, Log.INFO)) {
                        FireLog.i(
                            TAG,
                            "WifiStateListener updateContext, isConnected: $isConnected"
                        )
                    }
                    (contextFlow.value as? ContextState.Loaded)?.let { state ->
                        contextFlow.value = ContextState.Loaded(state.context.copy(isWifiConnected = isConnected))
                    }
                }
            }
        }

    /**
     * Reacts only to the global sync timer key and ignores other preference changes. The time is
     * read from sharedPref rather than the callback's argument, and is -1 when the key has no
     * entry.
     */
    internal val onSharedPreferenceChangeListener =
        SharedPreferences.OnSharedPreferenceChangeListener { sharedPreferences, key ->
            if (key == GlobalSyncReceiver.GLOBAL_SYNC_TRIGGER_TIMER) {
                scope.launch(dispatcher) {
                    (contextFlow.value as? ContextState.Loaded)?.let { state ->
                        if (FireLog.isLoggable(TAG, Log.INFO)) {
                            FireLog.i(TAG, "global sync triggered")
                        }
                        contextFlow.value = ContextState.Loaded(
                            state.context.copy(
                                lastDeviceSyncTime = sharedPref.getLong(
                                    GlobalSyncReceiver.GLOBAL_SYNC_TRIGGER_TIMER, -1L
                                )
                            )
                        )
                    }
                }
            }
        }

    init {
        // Everything below runs in one coroutine on dispatcher, so the constructor returns before
        // the context is Loaded.
        scope.launch(dispatcher) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "init context")
            }

            // Listeners go in before the values are read. A change after the read is then still
            // delivered, and a change before it is already in the snapshot.
            demoModeManager.registerListener(demoModeListener)
            networkState.addWifiStateListener(wifiStateListener)
            sharedPref.registerOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener)

            // Builds the first Loaded context. A null from isDemo() counts as not in demo mode,
            // and a missing http.agent property gives the default passed to getProperty.
            contextFlow.value =
                ContextState.Loaded(
                    DeviceContext(
                        buildId = buildId,
                        clientId = appContext.packageName,
                        clientVersion = RuntimeUtils.getAppVersionCode(appContext).toString(),
                        userAgent = System.getProperty(SYSTEM_PROPERTY_USER_AGENT_KEY, ""),
                        isKetEnabled = ketFlagProvider.isKetDevice(),
                        deviceDescriptorId = getDeviceDescriptorId(appContext),
                        isDemoMode = demoModeManager.isDemo() ?: false,
                        isWifiConnected = networkState.isConnected(),
                        lastDeviceSyncTime = sharedPref.getLong(GlobalSyncReceiver.GLOBAL_SYNC_TRIGGER_TIMER, -1L),
                    )
                )
            // The observer is registered after Loaded is set, so its first change finds a Loaded
            // state. If registration throws, the error is logged and the context stays Loaded but
            // gets no later descriptor updates.
            try {
                appContext.contentResolver.registerContentObserver(
                    DEVICE_INFO_CONTENT_PROVIDER_URI,
                    false,
                    deviceDescriptorIdObserver
                )
            } catch (e: Exception) {
                if (FireLog.isLoggable(TAG, Log.ERROR)) {
                    FireLog.e(
                        TAG,
                        "Hit exception when registering observer on device info content provider",
                        e
                    )
                }
            }
        }
    }

    /**
     * Returns a read-only view, so collectors get the current state at once and then each
     * replacement, but cannot set values themselves.
     */
    override val context: Flow<ContextState<DeviceContext>> get() = contextFlow.asStateFlow()

    companion object {
        private val TAG = FireLog.getTag(DeviceContextProvider::class.java)

        // Limits the query to the single descriptor id column.
        val PROJECTIONS = arrayOf(COLUMN_DEVICE_DESCRIPTOR_ID)
        val DEVICE_INFO_CONTENT_PROVIDER_URI: Uri =
            Uri.parse("content://com.amazon.mas.client.framework.DeviceInfoContentProvider-com.amazon.venezia")

        const val EMPTY_DEVICE_DESCRIPTOR_ID = ""
        const val SYSTEM_PROPERTY_USER_AGENT_KEY = "http.agent"
        const val COLUMN_DEVICE_DESCRIPTOR_ID = "deviceDescriptorId"
    }

    /**
     * Returns the descriptor id from the first row. It falls back to EMPTY_DEVICE_DESCRIPTOR_ID
     * when the cursor is null, has no rows, lacks the column or holds null there, or when anything
     * throws. This runs on dispatcher from init and from the observer.
     */
    private fun getDeviceDescriptorId(context: Context): String {
        return try {
            val cursor = context.contentResolver
                .query(
                    DEVICE_INFO_CONTENT_PROVIDER_URI,
                    PROJECTIONS,
                    /* selection= */ null,
                    /* selectionArgs= */ null,
                    /* sortOrder= */ null
                )
            if (cursor == null) {
                if (FireLog.isLoggable(TAG, Log.ERROR)) {
                    FireLog.e(TAG, "Cursor is null. Unable to retrieve device descriptor id")
                }
                return EMPTY_DEVICE_DESCRIPTOR_ID
            }
            // use closes the cursor on every path, including the early return from inside the
            // block.
            cursor.use {
                if (cursor.moveToFirst()) {
                    val idIndex = cursor.getColumnIndex(COLUMN_DEVICE_DESCRIPTOR_ID)
                    // getColumnIndex gives -1 when the column is absent, and the method then
                    // reaches the fallback below.
                    if (idIndex != -1) {
                        return cursor.getString(idIndex) ?: EMPTY_DEVICE_DESCRIPTOR_ID
                    }
                }
            }
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "Unable to retrieve device descriptor id")
            }
            EMPTY_DEVICE_DESCRIPTOR_ID
        } catch (e: Exception) {
            // Any exception from the query or cursor is logged and answered with the fallback, so
            // callers never see a throw.
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Hit exception when trying to query device descriptor id", e)
            }
            EMPTY_DEVICE_DESCRIPTOR_ID
        }
    }
}
