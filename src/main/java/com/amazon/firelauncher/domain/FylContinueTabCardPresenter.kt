package com.amazon.firelauncher.domain

import com.amazon.firecard.utility.FireLog
import com.amazon.firelauncher.templatedatasources.AggregateLauncherCardCopy
import com.amazon.firelauncher.templatedatasources.LauncherCard

/**
 * This presenter will filter out the video package from the continue FY watch tab.
 */
class FylContinueTabCardPresenter(card: LauncherCard) : ContinueTabCardPresenter(card) {
    /**
     * Reject children from the video package when aggregating for the "FOR_YOU_WATCH" tab.
     */
    override fun shouldAllowChildTemplate(
        targetId: String,
        childCardSnapshot: AggregateLauncherCardCopy.LauncherCardSnapshot,
    ): Boolean {
        return if (targetId == "FOR_YOU_WATCH") {
            // The producer check runs first, so children from this package skip the parent check
            // and its debug log.
            childCardSnapshot.producerId != "com.amazon.avod" &&
                super.shouldAllowChildTemplate(targetId, childCardSnapshot)
        } else {
            super.shouldAllowChildTemplate(targetId, childCardSnapshot)
        }
    }

    /**
     * Modify continue watch extras to default to the video content type for the FY watch tab.
     */
    override fun getModifiedExtras(targetId: String, extras: Map<String, Any>): Map<String, Any> {
        // Copies the map so the caller's extras are never changed.
        val modifiedExtras = extras.toMutableMap()
        if (targetId == "FOR_YOU_WATCH") {
            // Only fills a missing CONTENT_TYPE and keeps any existing value. Other tabs get an
            // unchanged copy.
            modifiedExtras.putIfAbsent("CONTENT_TYPE", "CONTENT_TYPE_VIDEO")
        }

        return modifiedExtras
    }

    override val tag: String get() {
        return TAG
    }

    companion object {
        private val TAG = FireLog.getTag(FylContinueTabCardPresenter::class.java)
    }
}
