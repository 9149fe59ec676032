package com.amazon.firelauncher.view

import androidx.recyclerview.widget.RecyclerView
import com.amazon.firecard.utility.FireLog

internal val TAG: String = FireLog.getTag(FilterRowView::class.java)
/**
 * Throws NoSuchElementException when no category contains the item.
 */
internal fun getCategoryForItem(categories: List<FilterRowView.FilterCategory>, item: FilterRowView.FilterItem) = categories.first { it.contains(item) }
internal fun setItemAnimator(view: RecyclerView, animator: RecyclerView.ItemAnimator?, disableAnim: Boolean) {
    // A null animator turns off item change animations.
    view.itemAnimator = if (disableAnim) null else animator
}

const val TAB_FILTER_SELECTED_TRIGGER = "TabFilterSelected"
