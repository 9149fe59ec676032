/*
 * Button action that clears every tab filter selection held in TabFilterSelectionStateRegistry and
 * always reports the same metric name.
 */
package com.amazon.firelauncher.actions

import android.content.Context
import com.amazon.firelauncher.metrics.MetricsComponent
import com.amazon.firelauncher.metrics.MetricsConfig
import com.amazon.firelauncher.ui.TabFilterSelectionStateRegistry

class TabFilterClearAllAction(localizedButtonText: String) : ActionWithText(
    action,
    localizedButtonText,
    MetricsComponent.FOR_YOU,
    MetricsConfig.FOR_YOU,
    0
) {
    override fun getMetricName(context: Context?, contextualExtra: Int?): String {
        return "CLEAR_ALL_TAB_FILTER_BUTTON_CLICK"
    }

    companion object {
        val action: Action
            get() {
                // Each access creates a new Action that ignores its context and clears the
                // selections on the registry instance.
                return Action { context -> TabFilterSelectionStateRegistry.getInstance().clearAllSelections() }
            }
    }
}
