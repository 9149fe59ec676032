/*
 * Declares the suspending contract that fetches search cards for a query and target, returning
 * either the cards with a caching policy or an error as a SearchCardResult.
 */
package com.amazon.firelauncher.target.data.network

import com.amazon.firecard.utility.account.MapAccess
import com.amazon.firelauncher.consumercontextv2.ConsumerContext
import com.amazon.firelauncher.ui.FilterInfo

/**
 * Interface describing a remote source of search cards
 */
interface RemoteSearchCardSource {
    /**
     * The source argument is optional and defaults to null when callers omit it.
     */
    suspend fun searchCards(
        query: String,
        target: String,
        consumerContext: ConsumerContext,
        filters: Set<FilterInfo>,
        authToken: MapAccess.FutureAttribute<String>?,
        source: String? = null
    ) : SearchCardResult
}
