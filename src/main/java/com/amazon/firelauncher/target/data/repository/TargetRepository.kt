/*
 * Declares access to launcher targets. It offers a filtered flow of lookup results per target id,
 * applying database updates, refreshing by objects or by target ids, and finding which cards or
 * targets are refresh candidates.
 */
package com.amazon.firelauncher.target.data.repository

import com.amazon.firecard.utility.account.MapAccess
import com.amazon.firelauncher.consumercontextv2.ConsumerContext
import com.amazon.firelauncher.domain.Filter
import com.amazon.firelauncher.target.data.database.entity.DbTargetUpdate
import com.amazon.firelauncher.target.data.repository.entity.RefreshCandidate
import com.amazon.firelauncher.target.data.repository.entity.RefreshMetadata
import com.amazon.firelauncher.target.data.repository.entity.RefreshObject

import kotlinx.coroutines.flow.Flow

interface TargetRepository {

    /**
     * Emits GetTargetResult, so a missing target comes through as None rather than as a thrown
     * error; isRetry defaults to false.
     */
    fun getTarget(
        targetId: String,
        filters: List<Filter>,
        isRetry: Boolean = false,
    ): Flow<GetTargetResult>

    suspend fun updateTarget(update: DbTargetUpdate)

    /**
     * Both refresh methods take a consumer context and an account attribute and return a Boolean.
     * Metadata defaults to a default-constructed RefreshMetadata.
     */
    suspend fun refresh(
        context: ConsumerContext,
        objects: List<RefreshObject>,
        metadata: RefreshMetadata = RefreshMetadata(),
        attribute: MapAccess.FutureAttribute<String>,
    ): Boolean

    suspend fun refreshTargets(
        context: ConsumerContext,
        ids: List<String>,
        metadata: RefreshMetadata = RefreshMetadata(),
        attribute: MapAccess.FutureAttribute<String>,
    ): Boolean

    /**
     * Card and target candidates come from separate calls, each typed to its own RefreshCandidate
     * variant.
     */
    suspend fun getCardRefreshCandidates(ids: List<String>): List<RefreshCandidate.Card>

    suspend fun getTargetRefreshCandidates(ids: List<String>): List<RefreshCandidate.Target>

}
