package com.amazon.firelauncher.target.data.database

import android.database.Cursor
import android.database.sqlite.SQLiteException
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.amazon.firelauncher.target.data.database.entity.DbCloudCard
import com.amazon.firelauncher.target.data.database.entity.DbCloudCardUpdate
import com.amazon.firelauncher.target.data.database.entity.DbTarget
import com.amazon.firelauncher.target.data.database.entity.DbTargetRefreshIdUpdate
import com.amazon.firelauncher.target.data.database.entity.DbTargetUpdate
import com.amazon.firelauncher.target.data.database.utils.TargetData
import com.amazon.firelauncher.target.data.database.utils.TargetWithCards
import com.amazon.firelauncher.target.data.repository.entity.RefreshCandidate
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

@Dao
interface TargetDao {
    @Throws(SQLiteException::class)
    @Query("SELECT * FROM targets WHERE targetId = :targetId")
    /**
     * Emits null while no row has the id; the mapping below turns that into a null TargetData.
     */
    fun getDbTarget(targetId: String): Flow<DbTarget?>

    @Throws(SQLiteException::class)
    @Query("SELECT * FROM targets WHERE targetId IN (:targetIds)")
    fun getTargets(targetIds: List<String>): Flow<List<DbTarget>>

    @Throws(SQLiteException::class)
    fun getTargetData(targetId: String): Flow<TargetData?> =
        getDbTarget(targetId).map { target: DbTarget? ->
            if (target != null) {
                TargetData(
                    target.targetId,
                    target.displayProperties,
                    target.refreshId,
                    target.retryCount,
                    target.filterCategories,
                    target.filterCategoryRules,
                )
            } else {
                null
            }
        }.distinctUntilChanged()

    @Throws(SQLiteException::class)
    @Query("SELECT * FROM cards WHERE targetId = :targetId ORDER BY rank ASC")
    fun getCards(targetId: String): Flow<List<DbCloudCard>>

    @Throws(SQLiteException::class)
    @Query("SELECT * FROM cards WHERE targetId = :targetId AND onDeviceProducerId = :onDeviceProducerId ORDER BY rank ASC")
    fun getDeviceCards(targetId: String, onDeviceProducerId: String): Flow<List<DbCloudCard>>

    @Throws(SQLiteException::class)
    @Transaction
    fun getTarget(targetId: String): Flow<TargetWithCards?> =
        getDbTarget(targetId).combine(getCards(targetId)) { target: DbTarget?, cards: List<DbCloudCard> ->
            if (target != null) {
                TargetWithCards(
                    TargetData(
                        target.targetId,
                        target.displayProperties,
                        target.refreshId,
                        target.retryCount,
                        target.filterCategories,
                        target.filterCategoryRules,
                    ),
                    cards
                )
            } else {
                null
            }
        }

    @Throws(SQLiteException::class)
    @Query("SELECT targetId FROM targets WHERE targetId IN (:targetIds)")
    fun getAvailableTargets(targetIds: List<String>): List<String>

    @Throws(SQLiteException::class)
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertTargets(cards: List<DbTarget>)

    @Throws(SQLiteException::class)
    @Transaction
    fun insertTargetsAndCards(targets: List<DbTarget>, cards: List<DbCloudCard>) {
        // Both inserts run in one transaction, so a failure in either rolls back both.
        this.insertTargets(targets)
        this.insertCards(cards)
    }

    /**
     * One row per stored card, ordered by rank, without its converted columns. The caller must
     * close the cursor.
     */
    @Query("SELECT cardId, producerId, targetId, rank, cardType, expiry, onDeviceCardId, onDeviceProducerId FROM cards ORDER BY rank ASC")
    fun getCardsDiagnosticInfo(): Cursor

    /**
     * Get targets' refresh candidates: their expiry, invalidation context and retry count
     *
     * @param targetIds target ids
     */
    @Throws(SQLiteException::class)
    @Query("SELECT targetId, expiry, invalidationContext, retryCount FROM targets WHERE targetId IN (:targetIds)")
    fun getTargetRefreshCandidates(targetIds: List<String>): List<RefreshCandidate.Target>

    /**
     * Get cards refresh candidates in the given targets: cards with an expiry or an invalidation
     * context
     *
     * @param targetIds target ids
     */
    @Throws(SQLiteException::class)
    @Query("SELECT cardId, producerId, targetId, expiry, invalidationContext FROM cards WHERE targetId IN (:targetIds) AND (expiry IS NOT NULL OR invalidationContext IS NOT NULL)")
    fun getCardRefreshCandidatesInTargets(targetIds: List<String>): List<RefreshCandidate.Card>

    @Throws(SQLiteException::class)
    @Update(entity = DbTarget::class)
    fun updateTarget(targetUpdate: DbTargetUpdate?)

    @Throws(SQLiteException::class)
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertCards(cloudCardContents: List<DbCloudCard>)

    @Throws(SQLiteException::class)
    @Update(entity = DbCloudCard::class)
    fun updateCard(cloudCardContents: List<DbCloudCardUpdate?>?)

    @Throws(SQLiteException::class)
    @Update(entity = DbTarget::class)
    fun updateTargetRefreshId(target: DbTargetRefreshIdUpdate?)

    @Throws(SQLiteException::class)
    @Query("DELETE FROM targets WHERE targetId IN (:targetIds)")
    fun deleteTargets(targetIds: List<String>)

    @Throws(SQLiteException::class)
    @Query("DELETE FROM cards WHERE cardId = :cardId AND producerId = :producerId AND targetId = :targetId")
    fun deleteCard(cardId: String?, producerId: String?, targetId: String?)
}
