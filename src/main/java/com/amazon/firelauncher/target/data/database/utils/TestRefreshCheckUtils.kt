package com.amazon.firelauncher.target.data.database.utils

import com.amazon.firecard.utility.RuntimeUtils
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap

/**
 * Manages and tracks the state of refresh requests for cloud card targets during tests.
 */
class TestRefreshCheckUtils {
    companion object {

        /**
         * Null means not yet decided, and the first isTestRefreshEnabled call fills it in.
         */
        private var enabled: Boolean? = null

        private val REFRESH_MAP: ConcurrentMap<String, Boolean> = ConcurrentHashMap()

        /**
         * Returns the test refresh flag status for given target, defaults to false.
         */
        fun isTestRefreshRequested(target: String): Boolean {
            // Targets never set, or cleared, read as false.
            return REFRESH_MAP.getOrDefault(target, false)
        }

        /**
         * Sets the given value for test refresh flag for given target.
         */
        fun setRefreshRequested(target: String, refreshRequested: Boolean) {
            REFRESH_MAP[target] = refreshRequested
        }

        /**
         * Responsible to reset refresh requested flag for given targets.
         */
        fun refreshCompleteCallback(targets: List<String>) {
            // Entries are reset to false, not removed, so they stay until clearRefreshRequests.
            targets.forEach { target ->
                REFRESH_MAP[target] = false
            }
        }

        /**
         * Clears the refresh check map.
         */
        fun clearRefreshRequests() {
            REFRESH_MAP.clear()
        }

        /**
         * Returns true if test refresh is enabled, false otherwise.
         * Unless set explicitly, test refresh is enabled only for debuggable builds.
         */
        fun isTestRefreshEnabled(): Boolean {
            if (enabled == null) {
                // Computed once and cached. setTestRefreshEnabled overrides it at any time,
                // including before the first call.
                enabled = RuntimeUtils.isDebuggable()
            }
            return enabled!!
        }

        fun setTestRefreshEnabled(testEnabled: Boolean) {
            enabled = testEnabled
        }
    }
}
