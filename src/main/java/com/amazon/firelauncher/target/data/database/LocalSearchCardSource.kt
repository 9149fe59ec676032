/*
 * Contract for local storage of search cards. Cards are read per target and filter set, or as a
 * stream per target, updated per target and cleared all at once.
 */
package com.amazon.firelauncher.target.data.database

import com.amazon.firelauncher.target.data.repository.entity.SearchCardData
import com.amazon.firelauncher.ui.FilterInfo
import kotlinx.coroutines.flow.Flow

interface LocalSearchCardSource {

    fun getSearchCards(targetId: String, filterSelections: Set<FilterInfo>, shouldReport: Boolean = false): TargetSearchCards

    fun getSearchCardsForTarget(targetId: String): Flow<SearchCardData>

    fun removeAllSearchCards()

    fun updateTargetSearchCardsIfNeeded(targetSearchCards: TargetSearchCards)

}
