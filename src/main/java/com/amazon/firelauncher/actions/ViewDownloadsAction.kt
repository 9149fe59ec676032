/*
 * Builds a launcher action that opens the library channel through an ACTION_VIEW intent, labelled
 * with the localized view-downloads string. The companion functions supply both the action and the
 * label to the superclass constructor, and getMetricName reuses the same label.
 */
package com.amazon.firelauncher.actions

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.amazon.firelauncher.R
import com.amazon.firelauncher.metrics.MetricsComponent
import com.amazon.firelauncher.metrics.MetricsConfig

class ViewDownloadsAction(context: Context) : ActionWithText(
    getViewDownloadsAction(),
    getDownloadButtonText(context),
    MetricsComponent.FOR_YOU,
    MetricsConfig.FOR_YOU,
    0
) {
    /**
     * Reads the label again from the passed context, so the metric name matches the button text;
     * position is ignored.
     */
    override fun getMetricName(context: Context, position: Int): String {
        return getDownloadButtonText(context)
    }

    companion object {
        const val LIBRARY_PATH =
            "amzn://com.amazon.firelauncher/channel/library"

        fun getViewDownloadsAction(): Action {
            val sourceIntent = Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse(LIBRARY_PATH)
            }

            return IntentActivityAction(sourceIntent)
        }

        fun getDownloadButtonText(context: Context): String {
            return context.getString(R.string.fy_offline_view_downloads)
        }
    }
}
