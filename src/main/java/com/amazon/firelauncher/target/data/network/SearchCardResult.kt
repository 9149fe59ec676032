package com.amazon.firelauncher.target.data.network

import com.amazon.firecard.consumerapi.model.v2.CachingPolicy
import com.amazon.firecard.consumerapi.model.v2.CloudCard

/**
 * Wrapper class for network calls in RemoteSearchCardSource
 */
sealed interface SearchCardResult {
    /**
     * Successful retrieval
     */
    data class Succeed(val cards: List<CloudCard>, val cachingPolicy: CachingPolicy?) : SearchCardResult

    /**
     * Failed retrieval
     */
    data class Failure(val error: String) : SearchCardResult
}
