/*
 * Button action that opens the launcher's own LauncherUserSettings screen. Its button label and
 * intent both come from companion helpers that accept a null context, log at info level and fall
 * back instead of throwing. Metrics always use a fixed name.
 */
package com.amazon.firelauncher.actions

import android.content.Context
import android.content.Intent
import android.util.Log
import com.amazon.firecard.utility.FireLog
import com.amazon.firelauncher.LauncherUserSettings
import com.amazon.firelauncher.R
import com.amazon.firelauncher.metrics.MetricsComponent
import com.amazon.firelauncher.metrics.MetricsConfig
import com.amazon.firelauncher.view.FilterInfoViewBuilder

class RecommendationsAction(context: Context) : ActionWithText(
    getRecommendationsAction(context),
    getButtonString(context),
    MetricsComponent.FOR_YOU,
    MetricsConfig.FOR_YOU,
    0
) {
    override fun getMetricName(context: Context, contextualExtra: Int?): String {
        return "RECOMMENDATIONS_ACTION_EXECUTED"
    }

    companion object {

        private val RECOMMENDATIONS_CLS: Class<LauncherUserSettings> = LauncherUserSettings::class.java

        /**
         * With a null context, buttonText stays null, and Kotlin's toString on a null String?
         * returns the four-character text "null" rather than throwing.
         */
        fun getButtonString(context: Context?): String {
            var buttonText: String? = null
            if (context != null) {
                buttonText = context.getString(R.string.home_screen_settings)
            } else {
                if (FireLog.isLoggable(FilterInfoViewBuilder.TAG, Log.INFO)) {
                    FireLog.i(FilterInfoViewBuilder.TAG, "No button text available")
                }
            }

            return buttonText.toString()
        }

        /**
         * With a null context, the Intent stays null and is still passed to IntentActivityAction.
         */
        fun getRecommendationsAction(context: Context?): Action {
            var pickRecommendations: Intent? = null
            if (context != null) {
                pickRecommendations = Intent(context, RECOMMENDATIONS_CLS)
                // Assigning flags replaces any flags already on the Intent instead of adding to
                // them.
                pickRecommendations!!.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
            } else {
                if (FireLog.isLoggable(FilterInfoViewBuilder.TAG, Log.INFO)) {
                    FireLog.i(FilterInfoViewBuilder.TAG, "No action available")
                }
            }
            return IntentActivityAction(pickRecommendations)
        }
    }
}
