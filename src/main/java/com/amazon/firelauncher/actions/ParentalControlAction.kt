/*
 * Button action that opens the parental controls password screen and always reports the same
 * metric name, whatever context or extra is passed.
 */
package com.amazon.firelauncher.actions

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import com.amazon.firelauncher.metrics.MetricsComponent
import com.amazon.firelauncher.metrics.MetricsConfig

class ParentalControlAction(localizedButtonText: String) : ActionWithText(
    parentalControlAction,
    localizedButtonText,
    MetricsComponent.FOR_YOU,
    MetricsConfig.FOR_YOU,
    0
    ) {
    override fun getMetricName(context: Context?, contextualExtra: Int?): String {
        return "PARENTAL_CONTROLS_ACTION_EXECUTED"
    }

    companion object {
        /**
         * The getter runs on each access and builds a new explicit Intent aimed at the
         * ParentalPasswordAuthentication component, with the showParental extra set to true.
         */
        val parentalControlAction: Action
            get() {
                val intent = Intent("com.amazon.parentalcontrols")
                intent.component = ComponentName("com.amazon.parentalcontrols", "com.amazon.parentalcontrols.ParentalPasswordAuthentication")
                intent.putExtra("com.amazon.settings.showParental", true)
                return IntentActivityAction(intent)
            }
    }
}
