package com.amazon.firelauncher.actions

import android.content.Context
import android.content.Intent
import com.amazon.firelauncher.R
import com.amazon.firelauncher.metrics.MetricsComponent
import com.amazon.firelauncher.metrics.MetricsConfig

/**
 * An action that, on execution, kicks the user into the system's Wifi network picker to allow the
 * user to connect to Wifi.
 */
class ConnectWifiAction(context: Context) : ActionWithText(
        connectToWifiAction,
        getWifiButtonText(context),
        MetricsComponent.FOR_YOU,
        MetricsConfig.FOR_YOU,
        0
) {

    /**
     * The metric name is the localized button text, so the reported name changes with the device
     * language.
     */
    override fun getMetricName(context: Context, contextualExtra: Int?): String {
        return getWifiButtonText(context)
    }

    companion object {

        fun getWifiButtonText(context: Context): String {
            return context.getString(R.string.offline_connect_wifi)
        }

        /**
         * Each access builds a new intent and action. Callers get no shared instance.
         */
        val connectToWifiAction: Action
            get() {
                // Opens the system Wifi network picker. Nothing is passed along with the intent.
                val pickWifiNetwork = Intent("android.net.wifi.PICK_WIFI_NETWORK")
                return IntentActivityAction(pickWifiNetwork)
            }
    }
}
