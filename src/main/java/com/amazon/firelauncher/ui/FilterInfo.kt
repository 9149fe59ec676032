/*
 * Pairs a filter id with the id of its filter category.
 */
package com.amazon.firelauncher.ui

data class FilterInfo(
    val filterId: String,
    val filterCategoryId: String,
)
