/*
 * Outcome of loading consumer context: either still loading, or a success that carries the latest
 * loaded context.
 */
package com.amazon.firelauncher.domain

import com.amazon.firelauncher.consumercontextv2.ConsumerContext

sealed interface GetContextResult {
  object Loading : GetContextResult

  data class Success(
    /** The most recent [ConsumerContext] loaded. */
    val context: ConsumerContext
  ) : GetContextResult
}
