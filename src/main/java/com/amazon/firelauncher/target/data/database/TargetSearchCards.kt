package com.amazon.firelauncher.target.data.database

import com.amazon.firelauncher.target.data.repository.entity.SearchCardData
import com.amazon.firelauncher.ui.FilterInfo

/** An explicit state of the cloud search cards for a target in filters. */
sealed interface TargetSearchCards {
    /** No search cards are known */
    object None : TargetSearchCards

    /** Some search cards are present */
    data class Present(
        val targetId: String,
        val filterSelections: Set<FilterInfo>,
        val data: SearchCardData,
        val expiry: Long?,
        val invalidationContext: Map<String, String>?,
    ) : TargetSearchCards

    /** There was an error while fetching search cards */
    data class Error(
        val targetId: String,
        val filterSelections: Set<FilterInfo>,
        val errorMessage: String,
        val refreshId: String? = null,
    ) : TargetSearchCards
}
