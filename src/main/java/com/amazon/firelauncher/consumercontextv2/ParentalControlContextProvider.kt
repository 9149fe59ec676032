/*
 * Builds a parental-control context from four restriction managers and publishes it as a state
 * flow. Construction hands the provider and its managers to an initialization handler and launches
 * a coroutine that attaches a readiness listener to it. When that listener fires, change listeners
 * are registered on every manager and the first context is computed. Each later change relaunches
 * on the dispatcher and rebuilds the whole context from fresh manager reads, replacing the flow's
 * value. Until that first build, collectors see a Loading state.
 */
package com.amazon.firelauncher.consumercontextv2

import android.util.Log
import androidx.annotation.VisibleForTesting
import com.amazon.firecard.utility.FireLog
import com.amazon.firecard.utility.Initialized
import com.amazon.firelauncher.restrictions.ApplicationRestrictionManager
import com.amazon.firelauncher.restrictions.MatureContentRestrictionManager
import com.amazon.firelauncher.restrictions.PackageManagerRestrictionManager
import com.amazon.firelauncher.restrictions.ParentalControlsRestrictionManager
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * All work runs as coroutines in the given scope on the given dispatcher, which is IO unless a
 * caller passes another one, so cancelling the scope stops every later update.
 */
class ParentalControlContextProvider(
    private val scope: CoroutineScope,
    private val parentalControlManager: ParentalControlsRestrictionManager,
    private val matureContentRestrictionManager: MatureContentRestrictionManager,
    private val appRestrictionManager: ApplicationRestrictionManager,
    private val packageRestrictionManager: PackageManagerRestrictionManager,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) : ConsumerContextProvider<ParentalControlContext>,
    Initialized<ParentalControlContextProvider> {

    @VisibleForTesting
    internal val dependencyInitListener =
        Initialized.InitializationListener<ParentalControlContextProvider> {
            // Initialization is moved onto the dispatcher instead of running on whatever thread
            // delivers the readiness callback.
            scope.launch(dispatcher) { initialize() }
        }

    @VisibleForTesting
    internal val parentalControlManagerListener = ParentalControlsRestrictionManager.Listener {
        scope.launch(dispatcher) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "PC state changes")
            }
            // Each callback launches its own coroutine. On a multi-threaded dispatcher such as the
            // default, two rebuilds can overlap, and whichever assigns the flow last wins.
            updateContext()
        }
    }

    @VisibleForTesting
    internal val matureContentRestrictionListener = MatureContentRestrictionManager.Listener {
        scope.launch(dispatcher) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "mature state changes")
            }
            updateContext()
        }
    }

    @VisibleForTesting
    internal val appRestrictionListener = ApplicationRestrictionManager.Listener {
        scope.launch(dispatcher) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "app restriction changes")
            }
            updateContext()
        }
    }

    @VisibleForTesting
    internal val packageRestrictionListener = PackageManagerRestrictionManager.Listener { packageName ->
        scope.launch(dispatcher) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "package manager restriction changes for $packageName")
            }
            // The listener is registered for all packages, so this filter skips rebuilds for
            // packages that cannot change the context.
            if (packageName in PACKAGE_RESTRICTIONS) {
                updateContext()
            }
        }
    }

    /**
     * The handler tracks this provider together with the four managers it depends on, and
     * isInitialized delegates to it.
     */
    private val initializationHandler: Initialized.InitializationHandler<ParentalControlContextProvider> =
        Initialized.InitializationHandler.create(
            this,
            parentalControlManager,
            matureContentRestrictionManager,
            appRestrictionManager,
            packageRestrictionManager
        )

    /**
     * Loading lists the four fields that are not yet known. It is replaced by Loaded on the first
     * updateContext and never set again.
     */
    private val contextFlow = MutableStateFlow<ContextState<ParentalControlContext>>(
        ContextState.Loading(
            setOf(
                "IS_PC_ENABLED",
                "IS_MATURE_CONTENT_BLOCKED",
                "BLOCKED_CONTENT_TYPES",
                "RESTRICTIONS"
            )
        )
    )
    override val context: Flow<ContextState<ParentalControlContext>>
        get() = contextFlow.asStateFlow()

    init {
        // the context is only built once all restriction managers are ready
        scope.launch(dispatcher) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "start waiting for dependencies to be ready")
            }
            // This marks the provider's own side as done before listening. dependencyInitListener
            // is the only path that calls initialize.
            initializationHandler.setInitialized()
            initializationHandler.addInitializationListener(dependencyInitListener)
        }
    }

    private fun initialize() {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "all dependencies are ready, register listeners and initialize context")
        }
        registerListeners()
        updateContext()
    }

    private fun registerListeners() {
        parentalControlManager.addListener(parentalControlManagerListener)
        matureContentRestrictionManager.registerRestrictionListener(matureContentRestrictionListener)
        appRestrictionManager.registerRestrictionListener(appRestrictionListener)
        // This passes the all-packages marker instead of a single package name, so the listener
        // hears every package change.
        packageRestrictionManager.registerRestrictionListener(
            packageRestrictionListener,
            "MONITOR_ALL_PACKAGE"
        )
    }

    private fun updateContext() {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "updateContext")
        }
        // calculate context data
        val restrictions = getRestrictions()
        // The two flags are read directly from the managers at build time. The lists come from the
        // single getRestrictions result, so blocked types always agree with the reported
        // restrictions.
        val context = ParentalControlContext(
            parentalControlManager.isEnabled,
            matureContentRestrictionManager.isRestricted,
            getBlockedContentTypes(restrictions),
            restrictions
        )
        // StateFlow emits nothing when the new value equals the current one, so a rebuild that
        // changes nothing does not notify collectors.
        contextFlow.value = ContextState.Loaded(context)
    }

    // check the app and package restriction managers for active restrictions
    private fun getRestrictions(): List<String> {
        // App restrictions come first and package names second. For example, if the browser is
        // blocked in the app manager and com.amazon.mp3 in the package manager, the result is
        // [BROWSER_BLOCKED, com.amazon.mp3].
        val appRestrictions = APP_RESTRICTIONS.filter { appRestrictionManager.isRestricted(it) }
        val packageRestrictions = PACKAGE_RESTRICTIONS.filter { packageRestrictionManager.isRestricted(it) }
        return (appRestrictions + packageRestrictions).also {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "Restrictions: $it")
            }
        }
    }

    private fun getBlockedContentTypes(restrictions: List<String>): List<String> {
        // Unknown keys are dropped by mapNotNull, and flatten plus distinct merges overlapping
        // sets. For example, [APP_STORE_BLOCKED, com.amazon.venezia] yields the three games/apps
        // types only once. An empty restriction list gives an empty result.
        val contentTypes = restrictions.mapNotNull { RESTRICTION_TO_CONTENT_TYPE[it] }
        return contentTypes.flatten().distinct().also {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "Blocked content types: $it")
            }
        }
    }

    override fun isInitialized(): Boolean = initializationHandler.isInitialized()

    /**
     * These are no-ops, so listeners passed here are never stored or called; readiness can only be
     * polled through isInitialized.
     */
    override fun addInitializationListener(listener: Initialized.InitializationListener<ParentalControlContextProvider>?) {}

    override fun removeInitializationListener(listener: Initialized.InitializationListener<ParentalControlContextProvider>?) {}

    companion object {
        private val TAG: String = FireLog.getTag(ParentalControlContextProvider::class.java)

        private val PACKAGE_RESTRICTIONS = setOf(
            "com.amazon.windowshop",
            "com.amazon.venezia",
            "com.amazon.mp3",
            "com.amazon.avod",
            "com.amazon.photos"
        )

        private val APP_RESTRICTIONS = setOf(
            "APP_STORE_BLOCKED",
            "AUDIO_BOOK_STORE_BLOCKED",
            "BOOK_STORE_BLOCKED",
            "MUSIC_STORE_BLOCKED",
            "NEWSSTAND_STORE_BLOCKED",
            "VIDEO_STORE_BLOCKED",
            "BROWSER_BLOCKED",
            "AUDIO_BOOK_BLOCKED",
            "NEWSSTAND_BLOCKED",
            "BOOKS_BLOCKED",
        )
        /**
         * Every entry in PACKAGE_RESTRICTIONS and APP_RESTRICTIONS has a key here, so with the
         * current sets mapNotNull drops nothing. A new restriction without an entry would show up
         * in restrictions but add no blocked content type.
         */
        private val RESTRICTION_TO_CONTENT_TYPE = mapOf(
            "com.amazon.windowshop" to setOf("CONTENT_TYPE_SHOP"),
            "com.amazon.venezia" to setOf(
                "CONTENT_TYPE_GAMES",
                "CONTENT_TYPE_APPS",
                "CONTENT_TYPE_GAMES_APPS"
            ),
            "com.amazon.mp3" to setOf("CONTENT_TYPE_MUSIC"),
            "com.amazon.avod" to setOf("CONTENT_TYPE_VIDEO"),
            "com.amazon.photos" to setOf("CONTENT_TYPE_PHOTOS"),
            "APP_STORE_BLOCKED" to setOf(
                "CONTENT_TYPE_GAMES",
                "CONTENT_TYPE_APPS",
                "CONTENT_TYPE_GAMES_APPS"
            ),
            "AUDIO_BOOK_STORE_BLOCKED" to setOf("CONTENT_TYPE_AUDIOBOOK"),
            "BOOK_STORE_BLOCKED" to setOf("CONTENT_TYPE_BOOKS"),
            "MUSIC_STORE_BLOCKED" to setOf("CONTENT_TYPE_MUSIC"),
            "NEWSSTAND_STORE_BLOCKED" to setOf("CONTENT_TYPE_NEWSSTAND"),
            "VIDEO_STORE_BLOCKED" to setOf("CONTENT_TYPE_VIDEO"),
            "BROWSER_BLOCKED" to setOf("CONTENT_TYPE_WEB"),
            "AUDIO_BOOK_BLOCKED" to setOf("CONTENT_TYPE_AUDIOBOOK"),
            "NEWSSTAND_BLOCKED" to setOf("CONTENT_TYPE_NEWSSTAND"),
            "BOOKS_BLOCKED" to setOf(
                "CONTENT_TYPE_BOOKS",
                "CONTENT_TYPE_DOCS"
            )
        )
    }
}
