/*
 * A filter category that may nest child categories in items and tracks its own selection.
 */
package com.amazon.firelauncher.target.data.repository.entity

data class TabFilterCategory(
    val id: String,
    val displayText: String,
    val filterType: FilterType?,
    val items: List<TabFilterCategory> = emptyList(),

    val isSelected: Boolean = false,
)
