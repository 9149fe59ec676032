/*
 * Clears the tab filter categories of the FOR_YOU_WATCH target when parental controls are on and
 * block CONTENT_TYPE_APPS; every other target passes through unchanged.
 */
package com.amazon.firelauncher.domain.targetdataprocessor

import android.util.Log
import com.amazon.firecard.utility.FireLog
import com.amazon.firelauncher.consumercontextv2.ConsumerContext
import com.amazon.firelauncher.target.data.repository.entity.LauncherTargetData

/**
 * Some tabs should not have tab filters. Tab filter should be removed under such conditions.
 */
class TabFilterCategoryProcessor : TargetDataProcessor {

    override fun processTargetData(
        consumerContext: ConsumerContext,
        targetData: LauncherTargetData
    ): LauncherTargetData {
        // All four conditions must hold, and checking isNotEmpty first skips the copy when there
        // is nothing to clear. Example: a Watch target with categories, parental controls enabled
        // and CONTENT_TYPE_APPS in the blocked set gets an empty list.
        if (targetData.tabFilterCategories.isNotEmpty() &&
            targetData.targetId == "FOR_YOU_WATCH" &&
            consumerContext.parentalControlContext.isEnabled &&
            consumerContext.parentalControlContext.blockedContentTypes.contains("CONTENT_TYPE_APPS")
        ) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "hide all tab filters for Watch tab since CONTENT_TYPE_APPS is blocked vis PC")
            }
            return targetData.copy(tabFilterCategories = listOf())
        }
        return targetData
    }

    companion object {
        private val TAG = FireLog.getTag(TabFilterCategoryProcessor::class.java)
    }
}
