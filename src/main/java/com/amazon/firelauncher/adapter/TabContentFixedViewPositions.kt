package com.amazon.firelauncher.adapter

import com.amazon.firecard.utility.FireLog
import com.amazon.firecard.utility.RuntimeUtils
import com.amazon.firelauncher.cardlist.CardListAdapter
import com.amazon.firelauncher.view.FixedViewAdapter

/**
 * Provides access to the fixed view positions in the adapter for tab content.
 *
 * Depends on the order of the elements in the list, which needs to match the final list.
 */
internal class TabContentFixedViewPositions internal constructor(cardAdapter: CardListAdapter) {
    companion object {
        private val TAG = FireLog.getTag(TabContentFixedViewPositions::class.java)
    }

    fun getFylOfflineViewPosition(fixedViewInfoMap: Map<String, FixedViewAdapter.InternalFixedViewBuilder>): Int {
        return getViewBlockFirstPosition("FYL_OFFLINE", fixedViewInfoMap)
    }

    fun getFeatureRotatorViewPosition(fixedViewInfoMap: Map<String, FixedViewAdapter.InternalFixedViewBuilder>): Int {
        return getViewBlockFirstPosition("FEATURE_ROTATOR", fixedViewInfoMap)
    }

    fun getTabFilterRowViewPosition(fixedViewInfoMap: Map<String, FixedViewAdapter.InternalFixedViewBuilder>): Int {
        return getViewBlockFirstPosition("TAB_FILTER", fixedViewInfoMap)
    }

    fun getFilterViewPosition(fixedViewInfoMap: Map<String, FixedViewAdapter.InternalFixedViewBuilder>): Int {
        return getViewBlockFirstPosition("FILTER", fixedViewInfoMap)
    }

    fun getErrorViewPosition(fixedViewInfoMap: Map<String, FixedViewAdapter.InternalFixedViewBuilder>): Int {
        return getViewBlockFirstPosition("ERROR", fixedViewInfoMap)
    }

    /**
     * Walks viewBlockOrdering and returns the running sum of the view counts of every block before
     * the requested one. The requested block's own size is never added, so its visibility does not
     * change its position. For example, with FYL_OFFLINE displayed (1), FEATURE_ROTATOR hidden (0)
     * and 3 FYL cards, TAB_FILTER is at 1 + 0 + 3 = 4.
     */
    private fun getViewBlockFirstPosition(
        viewBlockId: String,
        fixedViewInfoMap: Map<String, FixedViewAdapter.InternalFixedViewBuilder>
    ): Int {
        var position = 0
        for (viewBlock in viewBlockOrdering) {
            if (viewBlockId == viewBlock.getId()) {
                return position
            }

            var blockSize = 0
            // Card blocks always count their current size.
            if (viewBlock !is FixedViewBlock) {
                blockSize = viewBlock.getNumberOfViews()
            } else {
                // A fixed block counts only when its builder is in the map and displayed. A
                // missing key counts as zero views.
                val fixedViewInfo = fixedViewInfoMap[viewBlock.getFixedViewId()]
                if (fixedViewInfo != null && fixedViewInfo.isDisplayed()) {
                    blockSize = viewBlock.getNumberOfViews()
                }
            }
            position += blockSize
        }
        // Reached only for an id that no block in viewBlockOrdering reports. Callers get -1 if
        // warnOrDie does not stop execution.
        RuntimeUtils.warnOrDie(TAG, "Received inapplicable viewBlockId $viewBlockId")
        return -1
    }

    /**
     * Read on each position query, so updateFylCardCount must run before positions are requested
     * after the FYL cards change.
     */
    private var fylCardCount = 0

    private val fylCardsViewBlock = object : ViewBlock {
        override fun getId(): String {
            return "FYL_CARDS"
        }

        override fun getNumberOfViews(): Int {
            return fylCardCount
        }
    }

    private val tabCardsViewBlock = object : ViewBlock {
        override fun getId(): String {
            return "TAB_CARDS"
        }

        override fun getNumberOfViews(): Int {
            // itemCount includes the FYL cards, so they are subtracted. For example, an itemCount
            // of 10 with 3 FYL cards gives 7 tab cards.
            return cardAdapter.itemCount - fylCardCount
        }
    }

    /**
     * Updates the number of FYL cards in the adapter.
     */
    fun updateFylCardCount(count: Int) {
        fylCardCount = count
    }

    private val tabFilterRowViewBlock = object : FixedViewBlock() {
        override fun getId(): String {
            return "TAB_FILTER"
        }

        override fun getFixedViewId(): String {
            return "TAB_FILTER_ROW"
        }

        override fun getNumberOfViews(): Int {
            // Always return a single view.
            return 1
        }
    }

    private val featureRotatorViewBlock = object : FixedViewBlock() {
        override fun getId(): String {
            return "FEATURE_ROTATOR"
        }

        override fun getFixedViewId(): String {
            return "FEATURE_ROTATOR"
        }

        override fun getNumberOfViews(): Int {
            return 1
        }
    }

    private val fylOfflineViewBlock = object : FixedViewBlock() {
        override fun getId(): String {
            return "FYL_OFFLINE"
        }

        override fun getFixedViewId(): String {
            return "FYL_OFFLINE_INFO"
        }

        override fun getNumberOfViews(): Int {
            // Always return a single view.
            return 1
        }
    }

    private val filterViewBlock = object : FixedViewBlock() {
        override fun getId(): String {
            return "FILTER"
        }

        override fun getFixedViewId(): String {
            return "FILTER_INFO"
        }

        override fun getNumberOfViews(): Int {
            // Always return a single view.
            return 1
        }
    }

    private val errorViewBlock = object : FixedViewBlock() {
        override fun getId(): String {
            return "ERROR"
        }

        override fun getFixedViewId(): String {
            return "ERROR_INFO"
        }

        override fun getNumberOfViews(): Int {
            // Always return a single view.
            return 1
        }
    }

    /**
     * The order of these values matters: a block's position is the sum of the view counts
     * of the blocks before it.
     * Block counts are read lazily whenever a block position is requested.
     */
    private val viewBlockOrdering: List<ViewBlock> = listOf(
        fylOfflineViewBlock,
        featureRotatorViewBlock,
        fylCardsViewBlock,
        tabFilterRowViewBlock,
        tabCardsViewBlock,
        filterViewBlock,
        errorViewBlock
    )

    /**
     * A contiguous run of adapter positions, identified by getId(), which the position getters
     * match against.
     */
    interface ViewBlock {
        //  Internal identifier for the view block
        fun getId(): String
        // The number of views that this block takes up.
        fun getNumberOfViews(): Int
    }

    /**
     * A block of views that shows only while the builder keyed by getFixedViewId() is displayed.
     */
    abstract class FixedViewBlock : ViewBlock {
        // Fixed View Id corresponding to this view block
        abstract fun getFixedViewId(): String
    }
}
