/*
 * Room data access interface for stored targets and their cards. Its reads are flows that Room
 * re-runs when the tables change, covering one target, its cards or one producer's device cards.
 * It also has blocking queries for refresh candidates, available targets and a diagnostic cursor.
 * Its writes insert with replacement, update partially through update entities, or delete by id.
 * getTarget and getTargetData are built in Kotlin from getDbTarget and getCards, and
 * insertTargetsAndCards groups two inserts in one transaction.
 */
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
    /**
     * Only the six columns that TargetData is built from are selected.
     */
    @Throws(SQLiteException::class)
    @Query("SELECT targetId, displayProperties," +
            " refreshId, retryCount, filterCategories, filterCategoryRules " +
            " FROM DbTarget" +
            " WHERE targetId = :targetId")
    /**
     * Emits null while no row has the id; the mapping below turns that into a null TargetData.
     */
    fun getDbTarget(targetId: String): Flow<DbTarget?>

    /**
     * Emits full rows for the ids that exist; ids with no row are simply absent from the list.
     */
    @Throws(SQLiteException::class)
    @Query("SELECT * FROM targets WHERE targetId IN (:targetIds)")
    fun getTargets(targetIds: List<String>): Flow<List<DbTarget>>

    /**
     * Copies the six fields into a TargetData. It drops an emission equal, by TargetData's equals,
     * to the previous one, so collectors are not re-notified when nothing they read changed.
     */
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
    @Query("SELECT cardId, cardTemplate, producerId, filterCategories, filterCategoryRules, transaction_id" +
            " FROM DbCloudCard" +
            " WHERE targetId = :targetId")
    /**
     * Returns cards from every producer for the target; getDeviceCards narrows this to one
     * producer id.
     */
    fun getCards(targetId: String): Flow<List<DbCloudCard>>

    @Throws(SQLiteException::class)
    @Query("SELECT cardId, cardTemplate, producerId, filterCategories, filterCategoryRules, transaction_id" +
            " FROM DbCloudCard" +
            " WHERE targetId = :targetId AND" +
            " producerId = :onDeviceProducerId")
    fun getDeviceCards(targetId: String, onDeviceProducerId: String): Flow<List<DbCloudCard>>

    /**
     * combine waits until both getDbTarget and getCards have emitted once. After that it emits
     * whenever either one changes, pairing the latest target with the latest card list. A missing
     * target row gives null even if cards with that targetId exist. A target with no cards gives
     * an empty card list.
     */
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

    /**
     * Each string is the targetId and a card's transaction_id joined by a tab. For example, target
     * T1 with transactions a and b yields "T1\ta" and "T1\tb", and sorting on the joined string
     * keeps each target's rows together.
     */
    @Throws(SQLiteException::class)
    @Transaction
    @Query("select targetId || '\t' || transaction_id transaction_card_id" +
            " from dbtarget left join dbcloudcard using ( targetId )" +
            " where (:targetIds isnull or targetId in (:targetIds))" +
            " order by transaction_card_id")
    fun getAvailableTargets(targetIds: List<String>): List<String>

    /**
     * A row whose key conflicts with a stored row replaces it instead of failing the insert.
     */
    @Throws(SQLiteException::class)
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertTargets(cards: List<DbTarget>)

    @Throws(SQLiteException::class)
    @Transaction
    fun insertTargetsAndCards(targets: List<DbTarget>, cards: List<DbCloudCard>) {
        this.insertTargets(targets)
        this.insertCards(cards)
    }

    /**
     * Builds one cursor over cards and targets. Card rows give cardTemplate as payload. Target
     * rows reuse targetId as cardId, give displayProperties as payload and leave producerId empty.
     * Rows with a null or empty payload are left out, and the union is ordered by targetId. The
     * caller owns the cursor and must close it.
     */
    @Query("select cardId cardId, cardTemplate payload, producerId producerId, targetId targetId," +
            " filterCategories" +
            " from dbcloudcard where cardTemplate notnull and cardTemplate != '' union all" +
            " select targetId cardId, displayProperties payload, '' producerId, targetId," +
            " filterCategories" +
            " from dbtarget where displayProperties notnull and displayProperties != '' order by targetId")
    fun getCardsDiagnosticInfo(): Cursor

    /**
     * Get targets' refresh candidates where last modified time > refresh id
     *
     * @param targetIds target ids
     */
    @Throws(SQLiteException::class)
    @Query("SELECT targetId, refreshId" +
            " FROM DbTarget" +
            " WHERE targetId IN (:targetIds)" +
            " AND" +
            " refreshId < last_modified_time")
    /**
     * Example: a target with refreshId 5 and last_modified_time 7 is returned, while one with both
     * values at 7 is not.
     */
    fun getTargetRefreshCandidates(targetIds: List<String>): List<RefreshCandidate.Target>

    /**
     * Get cards refresh candidates in the given targets
     *
     * @param targetIds target ids
     */
    @Throws(SQLiteException::class)
    @Query("SELECT targetId, cardId, lastModifiedTime" +
            " FROM DbCloudCard" +
            " WHERE targetId IN (:targetIds)" +
            " AND" +
            " lastModifiedTime > 0")
    /**
     * Cards whose lastModifiedTime is 0 or below are never returned.
     */
    fun getCardRefreshCandidatesInTargets(targetIds: List<String>): List<RefreshCandidate.Card>

    /**
     * Changes only the columns DbTargetUpdate declares, on the DbTarget row with the same primary
     * key; if no row matches, nothing is written.
     */
    @Throws(SQLiteException::class)
    @Update(entity = DbTarget::class)
    fun updateTarget(targetUpdate: DbTargetUpdate?)

    /**
     * Same replace-on-conflict rule as insertTargets, applied to card rows.
     */
    @Throws(SQLiteException::class)
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertCards(cloudCardContents: List<DbCloudCard>)

    /**
     * Each update in the list is matched to its DbCloudCard row by primary key, and only that
     * entity's columns change.
     */
    @Throws(SQLiteException::class)
    @Update(entity = DbCloudCard::class)
    fun updateCard(cloudCardContents: List<DbCloudCardUpdate?>?)

    /**
     * A partial update like updateTarget, limited to the columns DbTargetRefreshIdUpdate declares.
     */
    @Throws(SQLiteException::class)
    @Update(entity = DbTarget::class)
    fun updateTargetRefreshId(target: DbTargetRefreshIdUpdate?)

    /**
     * Removes target rows only; this query itself does not touch DbCloudCard.
     */
    @Throws(SQLiteException::class)
    @Query("DELETE FROM DbTarget WHERE targetId IN (:targetIds)")
    fun deleteTargets(targetIds: List<String>)

    /**
     * cardId, producerId and targetId must all match, so a card id reused by another producer or
     * target is left alone. A null argument compares as = NULL in SQL, which matches no row.
     */
    @Throws(SQLiteException::class)
    @Query("DELETE FROM DbCloudCard WHERE producerId = :producerId AND cardId = :cardId AND targetId = :targetId")
    fun deleteCard(cardId: String?, producerId: String?, targetId: String?)
}
