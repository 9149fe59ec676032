/*
 * Holds search-result cards, plus an optional refresh id and error messages, both defaulting
 * empty.
 */
package com.amazon.firelauncher.target.data.repository.entity

data class SearchCardData(
    val cards: List<LauncherCloudCard>,
    val refreshId: String? = null,
    val errors: List<String> = emptyList()
)
