/*
 * Lazily builds one process-wide DefaultContextRepository and hands the same instance to every
 * caller. The first call takes a lock and builds each context provider from services reached
 * through the application's LauncherApp, with every provider sharing GlobalScope as its coroutine
 * scope, then stores the result. Later calls return the stored field without locking.
 */
package com.amazon.firelauncher.consumercontextv2

import android.content.Context

import com.amazon.firecard.alexastateclient.DeviceAlexaState
import com.amazon.firecard.template.utils.SerializationHelper
import com.amazon.firelauncher.DemoModeManager
import com.amazon.firelauncher.LauncherApp
import com.amazon.firelauncher.LauncherPreferenceManager
import com.amazon.firelauncher.LauncherPreferences
import com.amazon.firelauncher.LauncherState
import com.amazon.firelauncher.consumercontext.KetFlagProvider
import com.amazon.firelauncher.restrictions.ApplicationRestrictionManager
import com.amazon.firelauncher.restrictions.PackageManagerRestrictionManager
import com.amazon.firelauncher.restrictions.ParentalControlsRestrictionManager
import com.amazon.firelauncher.sis.SisManager
import com.amazon.firemetrics.MetricReporterProvider

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope

/**
 * Container for Default CR and functions to create it.
 */
class DefaultContextRepositoryHolder private constructor() {
    companion object {
        /**
         * Volatile, so a repository written inside the lock is visible to threads that read it on
         * the unlocked fast path.
         */
        @Volatile
        private var defaultContextRepository: DefaultContextRepository? = null

        @JvmStatic
        fun getDefaultContextRepository(context: Context): DefaultContextRepository {
            // Fast path: a non-null field is returned without locking, so only the first callers
            // race into the synchronized block.
            return defaultContextRepository ?: let {
                // Locks on the companion object. The field is checked again inside because another
                // thread may have built the repository while this one waited.
                synchronized(this) {
                    // The application context must be LauncherApp, or the cast throws
                    // ClassCastException. Passing an Activity still works, since only its
                    // application context is used.
                    val launcherApp = context.applicationContext as LauncherApp
                    // GlobalScope is never cancelled with any component, so coroutines the
                    // providers launch keep running for the life of the process.
                    val scope: CoroutineScope = GlobalScope
                    return defaultContextRepository ?: run { DefaultContextRepository(
                            scope,
                            AccountContextProvider(launcherApp.mapCache, scope),
                            DeviceContextProvider(
                                    scope,
                                    launcherApp,
                                    KetFlagProvider.getInstance(launcherApp),
                                    DemoModeManager.getInstance(),
                                    launcherApp.networkState,
                                    LauncherPreferenceManager.getRestorableSharedPreferences(launcherApp)),
                            LocaleContextProvider(launcherApp, scope),
                            RecencyContextProvider(scope, LauncherPreferences.getCacheSharedPreferences(launcherApp), SerializationHelper()),
                            AdsContextProvider(
                                    scope,
                                    launcherApp,
                                    SisManager.getInstance(launcherApp),
                                    launcherApp.packageManager,
                                    MetricReporterProvider.getMetricReporter(launcherApp)),
                            SettingsContextProvider(scope, LauncherPreferenceManager.getRestorableSharedPreferences(launcherApp)),
                            ParentalControlContextProvider(
                                    scope,
                                    ParentalControlsRestrictionManager.getInstance(),
                                    LauncherState.getMatureContentRestrictionManager(),
                                    ApplicationRestrictionManager.getInstance(),
                                    PackageManagerRestrictionManager.getInstance()
                            ),
                            AlexaContextProvider(DeviceAlexaState.getInstance(), scope),
                            SharedPrefContextSource(launcherApp, scope, MetricReporterProvider.getMetricReporter(launcherApp)),
                    ) }.also {
                        // Assigned only after the constructor returns, so readers on the fast path
                        // never see a partly built repository.
                        defaultContextRepository = it
                    }
                }
            }
        }
    }
}
