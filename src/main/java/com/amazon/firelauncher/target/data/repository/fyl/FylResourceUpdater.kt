/*
 * Keeps FYL resources in step with the device language across all FYL tabs, and publishes the
 * language they were last updated for. updateResources compares the context's language with the
 * state. When they differ, it delegates to the wrapped ResourceUpdater for the requested target.
 * On success it also updates the other FYL targets and stores the new language in
 * fylResourcesState. The shared instance comes from getInstance, which seeds the state with the
 * app's current language, so calls made before a language change do nothing.
 */
package com.amazon.firelauncher.target.data.repository.fyl

import android.content.Context
import android.util.Log
import com.amazon.firecard.utility.FireLog
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

open class FylResourceUpdater(
    private val fylResources: ResourceUpdater?,
    initialLanguage: String = ""
) :
    ResourceUpdater {
    // State holds the language the resources were last updated for.
    // An empty string is the default initial state.
    private val _fylResourcesState: MutableStateFlow<String> = MutableStateFlow(initialLanguage)
    /**
     * Read-only view for observers. It changes only after a successful update.
     */
    val fylResourcesState: StateFlow<String> = _fylResourcesState.asStateFlow()

    /**
     * The wrapped updater is the provider's config cast to FylCardTransformerConfig. It is null
     * when the config is of another type, and updateResources then always returns false.
     */
    private constructor(appContext: Context) : this(
        CardTransformerConfigProvider.getInstance()
            .getConfig(appContext) as? FylCardTransformerConfig,
        appContext.resources.configuration.locales[0].language
    )

    override fun updateResources(targetId: String, activityContext: Context): Boolean {
        // For example, with state en and context language en, it returns false without touching
        // resources. After a switch to de, it goes on to the update.
        if (state == getLanguage(activityContext)) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "Locale unchanged -- no need to update resources")
            }
            return false
        }
        if (fylResources == null) {
            // The state is left unchanged here, so every later call checks again.
            return false
        }
        val didUpdate = fylResources.updateResources(targetId, activityContext)
        if (didUpdate) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(
                    TAG,
                    ("FYL resources updated for target " + targetId
                            + " -- updating resources for the rest of the FYL targets, and sending an update.")
                )
            }
            val targets =
                mutableListOf(
                    "FOR_YOU_ALL",
                    "FOR_YOU_WATCH",
                    "FOR_YOU_GAMES",
                    "FOR_YOU_READ",
                    "FOR_YOU_LISTEN"
                )
            // Drops the calling target, which was just updated. An unknown targetId leaves all
            // five in the list.
            targets.remove(targetId)
            // Results from the other targets are ignored, and the state is recorded even if some
            // of them report no update.
            updateResourcesForTargets(targets, activityContext, fylResources)
            // This runs only when the requested target updated, so a failed attempt leaves the old
            // language in place and the next call retries.
            updateState(activityContext)
        }
        return didUpdate
    }

    /**
     * Atomically sets the state to the current language of the given context.
     */
    internal open fun updateState(activityContext: Context) {
        // The update lambda ignores the previous value, so it is harmless if update reruns it
        // under contention.
        _fylResourcesState.update {
            getLanguage(activityContext).also {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Updating state to $it")
                }
            }
        }
    }

    internal open val state: String
        get() = fylResourcesState.value

    internal open fun getLanguage(activityContext: Context): String {
        // Only the first locale's language code is compared, so a switch from en-US to en-GB gives
        // en both times and triggers no update.
        return activityContext.resources.configuration.locales[0].language
    }

    private fun updateResourcesForTargets(targets: List<String>, context: Context, updater: ResourceUpdater) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Updating FYL resources for targets: " + targets)
        }
        for (target in targets) {
            updater.updateResources(target, context)
        }
    }

    companion object {
        /**
         * It is read and written only inside the synchronized getInstance.
         */
        private var instance: FylResourceUpdater? = null
        private val TAG: String? = FireLog.getTag(FylResourceUpdater::class.java)
        /**
         * Returns the singleton instance.
         *
         * @param appContext Application context. Used to initialize locale and other
         * configurations only on first-time initialization.
         * @return FylResourceUpdater instance
         */
        @Synchronized
        fun getInstance(appContext: Context): FylResourceUpdater {
            if (instance == null) {
                instance =
                    FylResourceUpdater(appContext)
            }
            return instance!!
        }
    }
}
