/*
 * States a search-card refresh emits: it starts, then is skipped, or is triggered and ends with a
 * success flag.
 */
package com.amazon.firelauncher.domain

sealed interface SearchCardState {
    object Started : SearchCardState
    data class Skipped(val reason: String) : SearchCardState
    object Triggered : SearchCardState
    data class Completed(val successful: Boolean) : SearchCardState
}
