/*
 * Contract for the local store of targets and their cloud cards. Refresh results are written as a
 * batch with their metadata, and candidates for the next refresh are read back by target ID.
 * Targets, device cards and target data are exposed as Flows for observers, while updates,
 * refresh-ID changes and deletes act on single targets or cards.
 */
package com.amazon.firelauncher.target.data.database

import com.amazon.firecard.consumerapi.model.v2.CloudCard
import com.amazon.firecard.consumerapi.model.v2.Target
import com.amazon.firelauncher.target.data.database.entity.DbTargetRefreshIdUpdate
import com.amazon.firelauncher.target.data.database.entity.DbTargetUpdate
import com.amazon.firelauncher.target.data.repository.entity.LauncherCloudCard
import com.amazon.firelauncher.target.data.repository.entity.LauncherTargetData
import com.amazon.firelauncher.target.data.repository.entity.LauncherTargetWithCloudCard
import com.amazon.firelauncher.target.data.repository.entity.RefreshCandidate
import com.amazon.firelauncher.target.data.repository.entity.RefreshMetadata
import kotlinx.coroutines.flow.Flow

interface LocalTargetSource {

    /**
     * Takes the targets and cards fetched in one refresh together with that refresh's metadata.
     */
    suspend fun insertTargetsAndCards(
        retrievedTargets: List<Target>,
        retrievedCards: List<CloudCard>,
        refreshMetadata: RefreshMetadata
    )

    suspend fun getTargetRefreshCandidates(targetIds: List<String>): List<RefreshCandidate.Target>

    /**
     * @return A list containing the targetIds of the targetIds provided that still have an entry in the DB.
     */
    suspend fun getAvailableTargets(targetIds: List<String>): List<String>

    /**
     * Reads the card refresh candidates, limited to the given targets.
     */
    suspend fun getCardRefreshCandidatesInTargets(targetIds: List<String>): List<RefreshCandidate.Card>

    fun getTarget(targetId: String): Flow<LauncherTargetWithCloudCard?>

    fun getDeviceCards(targetId: String, producerId: String): Flow<List<LauncherCloudCard>>

    fun getTargetData(targetId: String): Flow<LauncherTargetData?>

    suspend fun updateTarget(targetUpdate: DbTargetUpdate)

    suspend fun updateTargetRefreshId(targetUpdate: DbTargetRefreshIdUpdate)

    suspend fun updateCard(cards: List<CloudCard>)

    suspend fun deleteTargets(targetIds: List<String>)

    suspend fun deleteCard(cardId: String, producerId: String, targetId: String)

}
