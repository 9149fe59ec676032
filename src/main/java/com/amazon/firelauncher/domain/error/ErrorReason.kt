package com.amazon.firelauncher.domain.error

/**
 * Errors that would occur while fetching cards
 */
enum class ErrorReason(val priority: Int) {
    // Below min limit provider didn't return time out after retrying
    BELOW_MIN_LIMIT(0),

    // Failure of one of the providers
    PROVIDER_FAILURE(1),

    // Failure of search cards refresh
    SEARCH_CARDS_FAILURE(2)
}
