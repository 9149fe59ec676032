/*
 * Converts the repository's context-state flow into GetContextResult values. Each Loading state
 * becomes Loading, and each Loaded state becomes Success wrapping its context. There is exactly
 * one result per upstream emission.
 */
package com.amazon.firelauncher.domain

import com.amazon.firelauncher.consumercontextv2.ConsumerContextRepository
import com.amazon.firelauncher.consumercontextv2.ContextState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class GetContextUseCase(
  private val repo: ConsumerContextRepository
) {

  operator fun invoke(): Flow<GetContextResult> {
    return repo.context
      .map { state ->
        when (state) {
          is ContextState.Loading -> GetContextResult.Loading
          is ContextState.Loaded -> GetContextResult.Success(state.context)
        }
      }
  }
}
