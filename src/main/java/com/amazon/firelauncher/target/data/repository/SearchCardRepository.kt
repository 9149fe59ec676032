/*
 * Declares storage and lookup for a target's search cards. It offers a one-shot filtered read, a
 * flow of search card data, storing and clearing cards, and a suspending search that returns a
 * Boolean.
 */
package com.amazon.firelauncher.target.data.repository

import com.amazon.firecard.utility.account.MapAccess
import com.amazon.firelauncher.consumercontextv2.ConsumerContext
import com.amazon.firelauncher.target.data.database.TargetSearchCards
import com.amazon.firelauncher.target.data.repository.entity.SearchCardData
import com.amazon.firelauncher.ui.FilterInfo

import kotlinx.coroutines.flow.Flow

interface SearchCardRepository {

    fun getTargetSearchCards(targetId: String, filters: Set<FilterInfo>): TargetSearchCards

    fun getTargetSearchCards(targetId: String): Flow<SearchCardData>

    /**
     * Accepts only the Present variant of TargetSearchCards, so a result of any other variant
     * cannot be passed in to be stored.
     */
    fun updateTargetSearchCards(targetSearchCards: TargetSearchCards.Present)

    fun removeAllSearchCards()

    suspend fun searchCards(
        targetId: String,
        query: String,
        context: ConsumerContext,
        filters: Set<FilterInfo>,
        attribute: MapAccess.FutureAttribute<String>?,
        inputMethod: String? = null,
    ): Boolean
}
