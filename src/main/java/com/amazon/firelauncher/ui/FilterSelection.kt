/*
 * Holds generative and reductive filter sets plus an optional refresh id.
 */
package com.amazon.firelauncher.ui

data class FilterSelection(
    val generativeFilters: Set<FilterInfo>,
    val reductiveFilters: Set<FilterInfo>,
    val refreshId: String? = null,
)
