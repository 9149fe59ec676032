package com.amazon.firecard.deviceagent.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.firecard.cda.contract.CardContentValueUtils;
import com.amazon.firecard.deviceagent.cardrankstorage.CardRankStorage;
import com.amazon.firecard.deviceagent.data.CardsDao;
import com.amazon.firecard.deviceagent.data.CardsDatabaseHelper;
import com.amazon.firecard.deviceagent.data.GroupsDao;
import com.amazon.firecard.deviceagent.filters.CardExpiryFilter;
import com.amazon.firecard.deviceagent.filters.FilteredQuery;
import com.amazon.firecard.deviceagent.filters.OverrideManager;
import com.amazon.firecard.deviceagent.filters.ProxyProducerFilter;
import com.amazon.firecard.deviceagent.filters.QueryFilter;
import com.amazon.firecard.deviceagent.session.SharedPreferenceManager;
import com.amazon.firecard.deviceagent.utils.LogUtils;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firemetrics.EventMetric;
import com.amazon.firemetrics.MetricReporter;
import com.amazon.firemetrics.MetricsValidationException;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.inject.Inject;

/**
 * Facade in front of the two DAO classes that limit access by wrapping queries in a FilteredQuery
 * using specific queries.
 */
public class ProviderDaoFacade {

    private static final String TAG = FireLog.getTag(ProviderDaoFacade.class);

    /**
     * Expands to "SELECT ... FROM CARDS LEFT JOIN GROUPS ON CARDS.group_id=GROUPS.group_id". The
     * positional %2$s and %4$s reuse the table names, while each plain %s keeps taking the next
     * unused argument ("group_id" twice). LEFT JOIN keeps cards without a group, and
     * CARDS.group_id is qualified because both tables have that column. card_id must stay the
     * first selected column, because readCardsForDiagnosis obscures column 0.
     */
    private static final String DIAG_QUERY = String.format("%s FROM %s %s JOIN %s ON %2$s.%s=%4$s.%s", //$NON-NLS-1$
            "SELECT card_id, producer_id, target, rank, instance_id, CARDS.group_id AS group_id, expiry, create_time, first_seen, group_rank, group_producer_rank, group_first_seen", //$NON-NLS-1$
            "CARDS", "LEFT",
            "GROUPS", "group_id", "group_id");

    private final QueryFilter expiryFilter = new CardExpiryFilter();

    private final QueryFilter proxyProducerFilter = new ProxyProducerFilter();

    private final SharedPreferenceManager preferences;

    private final CardsDao cardsDao;

    private final GroupsDao groupsDao;

    private final MetricReporter minervaMetricReporter;

    /**
     * Controls whether a content values card can suppress an update to an existing card.
     */
    private final Comparator<ContentValues> suppressUpdateComparator;

    /**
     * While this is null, no blocklist filtering takes place.
     */
    private QueryFilter blocklistFilter = null;

    private final CardsDatabaseHelper dbHelper;

    private final Callable<Long> clock;

    private final WifiManager wifiManager;

    /**
     * May stay null; every path except overrideAllCards checks it first.
     */
    private OverrideManager overrideManager;

    @Inject
    CardRankStorage cardRankStorage;

    /** Optional Test card override */
    private String testCardProducerIdOverride;

    /**
     * Package-access constructor for unit tests.
     *
     * @param cardsDao
     *            Dao to use for card information.
     * @param groupsDao
     *            Dao to use for group information.
     * @param minervaMetricReporter
     *            The metric reporter to which to report metrics.
     * @param suppressUpdateComparator
     *            The comparator used by this facade to determine if a ContentValues card is something that should
     *            suppress an update to an existing card.
     * @param dbHelper
     *            DbHelper for SQLite database containing the cards.
     * @param clock
     *            Provides the current time.
     * @param preferences
     *            Shared preference manager
     * @param wifiManager
     *            Wifi manager
     * @param cardRankStorage
     *            Store for rank updates on local device
     */
    ProviderDaoFacade(final CardsDao cardsDao, final GroupsDao groupsDao,
            final MetricReporter minervaMetricReporter, final Comparator<ContentValues> suppressUpdateComparator,
            final CardsDatabaseHelper dbHelper, final Callable<Long> clock,
            final SharedPreferenceManager preferences,
            final WifiManager wifiManager,
            final CardRankStorage cardRankStorage) {
        super();

        this.cardsDao = cardsDao;
        this.groupsDao = groupsDao;
        this.minervaMetricReporter = minervaMetricReporter;
        this.suppressUpdateComparator = suppressUpdateComparator;
        this.dbHelper = dbHelper;
        this.clock = clock;
        this.preferences = preferences;
        this.wifiManager = wifiManager;
        this.cardRankStorage = cardRankStorage;
    }

    /**
     * Creates a ProviderDaoFacade.
     *
     * @param cardsDao
     *            Dao to use for card information.
     * @param groupsDao
     *            Dao to use for group information.
     * @param minervaMetricReporter
     *            The metric reporter to which to report metrics.
     * @param suppressUpdateComparator
     *            The comparator used by this facade to determine if a ContentValues card is something that should
     *            suppress an update to an existing card.
     * @param dbHelper
     *            DbHelper for SQLite database containing the cards.
     */
    @Inject
    public ProviderDaoFacade(final CardsDao cardsDao, final GroupsDao groupsDao,
            final MetricReporter minervaMetricReporter, final Comparator<ContentValues> suppressUpdateComparator,
            final CardsDatabaseHelper dbHelper,
            final SharedPreferenceManager preferences,
            final WifiManager wifiManager,
            final CardRankStorage cardRankStorage) {
        // Production clock in wall-clock milliseconds. The package-access constructor lets tests
        // supply their own.
        this(cardsDao, groupsDao, minervaMetricReporter, suppressUpdateComparator, dbHelper, new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                return System.currentTimeMillis();
            }

        }, preferences, wifiManager, cardRankStorage);
    }

    public void setBlacklistFilter(final QueryFilter filter) {
        this.blocklistFilter = filter;
    }

    public void setOverrideManager(final OverrideManager overrideManager) {
        this.overrideManager = overrideManager;
    }

    public void setTestCardProducerIdOverride(final String testCardIdOverride) {
        this.testCardProducerIdOverride = testCardIdOverride;
    }

    /**
     * Adds the provided cards to the database that backs this ContentProvider, or updates them if they already
     * exist.
     *
     * @param db
     *            Database in which to insert the new record.
     *
     * @param cardContentValues
     *            Array of ContentValues describing the card to insert.
     *
     * @param updatedCards
     *            List of cards which have been added. This list will be populated with all the cards added
     *
     * @param updatedGroups
     *            Set of Groups ids which will be updated. This set will be populated with all the groups updated
     *
     * @param forceUpdate
     *            Should this method force updating of the card even if the current instance in the database appears to
     *            be newer than the provided instance?
     *
     * @param cause
     *            the cause of adding or updating these cards, used for metrics purposes
     *
     * @return The number of cards added/updated.
     */
    public synchronized int addCards(final SQLiteDatabase db, final ContentValues[] cardContentValues,
            final List<ContentValues> updatedCards, final Set<String> updatedGroups,
            final boolean forceUpdate, final String cause) {

        // Counts only writes that the DAO reports as successful. Rejected, invalid and failed
        // cards are not counted.
        int updated = 0;

        // Loop through cards add/update each one
        for (ContentValues rawValues : cardContentValues) {
            ContentValues cVals;

            try {
                cVals = CardContentValueUtils.filterCardContentValues(rawValues);
            } catch (InvalidParameterException e) {
                // Input that fails filtering is logged and skipped. It is not counted and not
                // reported.
                if (FireLog.isLoggable(TAG, Log.ERROR)) {
                    FireLog.e(TAG, "invalid content values when trying to add message", e);
                }
                continue;
            }

            // Read the current version of the card from the database
            try (Cursor cur = cardsDao.query(db, CardContentValueUtils.getCardKeySelection(),
                    CardContentValueUtils.getCardKeyArgs(cVals))) {
                // Only the first row matching the card key is used as the stored version.
                if (cur.moveToFirst()) {
                    ContentValues curVals = CardContentValueUtils.toCardContentValues(cur);

                    // Check if we are allowed to see this card
                    if (!forceUpdate && !isInOrderUpdate(cVals, curVals)) {

                        // we didn't receive a force OR a fresher instance, so its' a no-go
                        if (FireLog.isLoggable(TAG, Log.WARN)) {
                            FireLog.w(TAG, "Received out-of-order update to the card (old=" 
                                    + LogUtils.getLogForCardContentValues(curVals) 
                                    + ",new=" + LogUtils.getLogForCardContentValues(cVals) + "). Ignoring!!!");
                        }

                        String producerId = curVals.getAsString("producer_id");
                        // The metric names the producer of the stored card, not of the rejected
                        // update.
                        EventMetric eventMetric = new EventMetric(
                                "COMPONENT_CDA",
                                "OUT_OF_ORDER")
                                .addTrigger(cause);

                        // An empty or missing producer id is left off the metric.
                        if (!TextUtils.isEmpty(producerId)) {
                            eventMetric.addProducer(producerId);
                        }

                        try {
                            minervaMetricReporter.record(eventMetric);
                        } catch (MetricsValidationException e) {
                            RuntimeUtils.warnOrDie(TAG, "Exception when reporting metric", e);
                        }

                        continue;
                    }

                    if (updateCard(db, curVals, cVals, updatedGroups)) {
                        updated++;
                    }

                    // The card is always written. It is reported to the caller only when the
                    // comparator sees a difference from the stored copy.
                    if (suppressUpdateComparator.compare(cVals, curVals) != 0) {
                        updatedCards.add(cVals);
                    }
                } else {
                    if (insertCard(db, cVals, updatedGroups)) {
                        // If the insert succeeded, note that we updated
                        // something
                        updated++;
                    }
                    // A newly inserted card is reported even when the insert did not succeed.
                    updatedCards.add(cVals);
                }
            }
        }

        return updated;
    }

    /**
     * A strictly newer instance is always in order. The same instance is accepted only when the
     * stored copy is marked deleted, which lets a deleted card be restored without a new instance.
     * An older instance is rejected.
     */
    private boolean isInOrderUpdate(ContentValues newValues, ContentValues existingValues) {
        int result = CardContentValueUtils.compareCardInstances(newValues, existingValues);
        if (result == 0) {
            // we're dealing with the same card instance, so compare isDeleted flags
            return Boolean.TRUE.equals(existingValues.getAsBoolean("deleted"));
        }

        return result > 0;
    }

    /**
     * Insert the new card represented by "cVals" into the database and add any group as needed.
     *
     * @param db
     *            Database for insert.
     *
     * @param cVals
     *            ContentValues instance representing the card to insert.
     *
     * @param updatedGroups
     *            A set which must be populated with the group ids affected by this operation
     *
     * @return true if the new card was successfully inserted.
     */
    private boolean insertCard(SQLiteDatabase db, ContentValues cVals, final Set<String> updatedGroups) {

        // Set the first time this card was seen.
        CardContentValueUtils.setFirstSeenTime(cVals, System.currentTimeMillis());
        // Overrides are added after first_seen has been set. insertCard stamps first_seen with
        // the wall-clock time in milliseconds, and updateCard copies it from the stored row.
        if (overrideManager != null) {
            overrideManager.addOverrideFields(cVals);
        }

        // overrideTestCardProducer changes cVals in place and returns the same object. The
        // producer override therefore also shows in the card that addCards reports in
        // updatedCards.
        ContentValues newVals = overrideTestCardProducer(cVals);
        // The stored rank is applied last, so it replaces any rank the override fields or the
        // incoming values carried.
        overrideRankFromStorage(newVals);

        // Insert the card record
        boolean insertSuccess = cardsDao.insert(db, newVals);

        // Is this a grouped card?
        String groupId = CardContentValueUtils.getGroupId(newVals);
        // Cards with a null or empty group id get no group record.
        if (groupId != null && !groupId.isEmpty()) {
            ContentValues groupContentValues = CardContentValueUtils.toGroupContentValues(newVals);
            addGroup(db, groupContentValues, updatedGroups);
        }

        return insertSuccess;
    }

    /**
     * Update the card represented by curVals to newVals.
     * Will remove or insert group records, as needed.
     *
     * @param db
     *            Database for insert.
     *
     * @param curVals
     *            ContentValues instance representing the current version of the card to update.
     *
     * @param newVals
     *            ContentValues instance representing the new version of the card to update.
     *
     * @param updatedGroups
     *            A set which must be populated with the group ids affected by this operation
     *
     * @return true if the card was successfully updated.
     */
    private boolean updateCard(SQLiteDatabase db, ContentValues curVals, ContentValues newVals, final Set<String> updatedGroups) {

        // Make sure the first seen time has been carried over from the existing entry.
        CardContentValueUtils.setFirstSeenTime(newVals, CardContentValueUtils.getFirstSeenTime(curVals));

        // If the existing card has overrides, we will want to persist them so that they are
        // never overwritten by a card update.
        if (overrideManager != null) {
            overrideManager.addOverrideFields(newVals);
        }

        // Replace the producerId with the test one ONLY if it matches
        overrideTestCardProducer(newVals);
        // Same order as insertCard: override fields, then the test producer, then the stored rank.
        // updateCard ignores the return value because the change is made in place.
        overrideRankFromStorage(newVals);

        // Update the card record
        boolean updateSuccess = cardsDao.update(db, newVals);

        // Both group views come from the card itself. The old view is taken from the stored row
        // and the new one from the values after overrides. The card row has already been updated,
        // so any reevaluation sees the new state.
        ContentValues curGroup = CardContentValueUtils.toGroupContentValues(curVals);
        ContentValues newGroup = CardContentValueUtils.toGroupContentValues(newVals);

        updateGroup(db, curGroup, newGroup, updatedGroups);

        return updateSuccess;
    }

    /**
     * Adds a new group according to the given group ContentValues
     *
     * @param db
     *            Database for insert.
     *
     * @param newGroup
     *            new Group
     * @param updatedGroups
     *            A set which must be updated with the group ids affected by this operation
     * @return true if the group was inserted or modified.
     */
    private boolean addGroup(SQLiteDatabase db, ContentValues newGroup, final Set<String> updatedGroups) {

        String groupRecordId = newGroup.getAsString("group_id");
        // A null or empty id is rejected without querying or writing.
        if (groupRecordId == null || groupRecordId.isEmpty()) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "groupId cannot be null or empty for a group being added");
            }
            return false;
        }

        // Check for an existing record.
        boolean success = false;

        try (Cursor grpCur = groupsDao.query(db, groupRecordId)) {

            // With no group row yet, this card's group values become the record. The id is
            // reported even if the insert fails.
            if (!grpCur.moveToFirst()) {
                // Grouping is not yet in use - just insert
                updatedGroups.add(groupRecordId);
                success = groupsDao.insert(db, newGroup);
            } else if (reevaluateGroup(db, groupRecordId)) {
                updatedGroups.add(groupRecordId);
                success = true;
            }
        }

        return success;
    }

    /**
     * Updates a group according to the given modified cards.
     *
     * @param db
     *            Database for insert.
     *
     * @param curVals
     *            Content values representing the current state of the card before update.
     *
     * @param newVals
     *            ContentValues instance representing the new version of the card to update.
     *
     * @param updatedGroups
     *            A set which must be updated with the group ids affected by this operation
     */
    private void updateGroup(SQLiteDatabase db, ContentValues curVals, ContentValues newVals,
            final Set<String> updatedGroups) {
        // The group is only modified in 3 ways:
        // 1. New card that has a group. Adds the group.
        // 2. Existing card that is deleted and has a group. Deletes the group.
        // 3. Existing card that had a group and was changed in group or rank.

        String curGroupId = CardContentValueUtils.getGroupIdFromGroup(curVals);
        String newGroupId = CardContentValueUtils.getGroupIdFromGroup(newVals);

        // Card was grouped and new card is not grouped.
        if ((curGroupId != null && !curGroupId.isEmpty()) && (newGroupId == null || newGroupId.isEmpty())) {
            // Remove group since it was grouped previously.
            if (removeGroup(db, curVals, curGroupId)) {
                updatedGroups.add(curGroupId);
            }
        }
        // Card was not grouped and the new card has a group - just add
        else if ((curGroupId == null || curGroupId.isEmpty()) && (newGroupId != null && !newGroupId.isEmpty())) {
            // addGroup already adds the id when it succeeds. The second add does nothing because
            // updatedGroups is a Set.
            if (addGroup(db, newVals, updatedGroups)) {
                updatedGroups.add(newGroupId);
            }
        }
        // Card was grouped and new card groups again
        else if ((curGroupId != null && !curGroupId.isEmpty()) && (newGroupId != null && !newGroupId.isEmpty())) {
            // If the two groups are equal, the best way to make sure the group is properly sorted is to just
            // reevaluate the group.
            if (curGroupId.equals(newGroupId)) {
                if (addGroup(db, newVals, updatedGroups)) {
                    updatedGroups.add(newGroupId);
                }
            } else {
                // Else, remove the card from the list and add the new one
                if (removeGroup(db, curVals, curGroupId)) {
                    updatedGroups.add(curGroupId);
                }
                if (addGroup(db, newVals, updatedGroups)) {
                    updatedGroups.add(newGroupId);
                }
            }
        }
    }

    /**
     * Reevaluates the given group with it's related cards.
     * <p>
     * The reevaluation consists in:
     * <li>Getting all related cards (empty results means that group should be removed)</li>
     * <li>Finding the best card according to {@link CardContentValueUtils#compareGroups(ContentValues, ContentValues)}</li>
     * <li>Updating the group record with the best card</li>
     * </p>
     *
     * @param db    DAction Database.
     * @param groupId   The group id to be reevaluated
     * @return  True is the group record changed after the update. False otherwise.
     */
    private boolean reevaluateGroup(final SQLiteDatabase db,
            final String groupId) {

        boolean wasModified = false;

        // Get all cards for this group and sort them so we are always looking at the best card
        ContentValues newBestGroupCard = null;

        try (Cursor groupCards = cardsDao.queryCardsForGroup(db, groupId)) {

            while (groupCards.moveToNext()) {
                ContentValues card = CardContentValueUtils.toCardContentValues(groupCards);
                ContentValues groupCard = CardContentValueUtils.toGroupContentValues(card);
                // The lowest compareGroups result wins. On a tie, the card met first in cursor
                // order is kept.
                if (newBestGroupCard == null || CardContentValueUtils.compareGroups(groupCard, newBestGroupCard) < 0) {
                    newBestGroupCard = groupCard;
                }
            }

            // Get the best card from the record
            ContentValues currentBestCard = null;
            try (Cursor groupCur = groupsDao.query(db, groupId)) {
                if (groupCur.moveToFirst()) {
                    currentBestCard = CardContentValueUtils.toGroupContentValues(groupCur);
                }

                if (newBestGroupCard != null) {
                    // Check if we need to modify the group record.
                    groupsDao.update(db, newBestGroupCard);

                    if (CardContentValueUtils.compareGroups(newBestGroupCard, currentBestCard) != 0) {
                        wasModified = true;
                    }
                } else {
                    // The new list is empty - remove the group record.
                    groupsDao.delete(db, groupId);
                }
            }
        }

        return wasModified;
    }

    /**
     * Reevaluates the given group if the group being removed is at least as good as the current group record.
     *
     * @param db
     *            Database for action.
     * @param newGroup
     *            The group being removed
     * @param groupId
     *            the group id for the group being removed
     * @return true if the group was reevaluated
     */
    private boolean removeGroup(final SQLiteDatabase db, final ContentValues newGroup, final String groupId) {

        boolean wasModified = false;

        try (Cursor groupCur = groupsDao.query(db, groupId)) {

            if (groupCur.moveToFirst()) {
                ContentValues curBestCard = CardContentValueUtils.toGroupContentValues(groupCur);

                int cmp = CardContentValueUtils.compareGroups(newGroup, curBestCard);

                // A lower compareGroups result means a better card. If the card leaving the group
                // compares worse than the stored record, it cannot be the best card, so the record
                // stays as it is. Otherwise the group is rebuilt from the remaining cards. True is
                // returned whether or not the rebuild changed the record.
                if (cmp <= 0) {
                    reevaluateGroup(db, groupId);
                    wasModified = true;
                }
            }
        }

        return wasModified;
    }

    /**
     *
     * Queries the database and return all the cards for the given targets.
     *
     * Expired and blacklisted cards are not filtered.
     *
     * @param db
     *            The database to query.
     *
     * @param targets
     *            List of targets
     *
     * @return A cursor for the query.
     */
    Cursor queryAllCardsForTargets(SQLiteDatabase db, String[] targets) {

        String select = null;

        // Builds one "target=?" per element, joined with OR. Three targets give "target=? OR
        // target=? OR target=?", bound in array order. An empty array leaves the selection null,
        // so no target restriction applies.
        for (String ignore : targets) {
            if (select != null) {
                select += " OR target=?"; //$NON-NLS-1$
            } else {
                select = "target=?"; //$NON-NLS-1$
            }
        }

        // A null filter list means no proxy, blocklist or expiry filtering is applied.
        return queryCards(db, null, select, targets, null, null);
    }

    /**
     * Queries the database implied by this ContentProvider.
     *
     * Only non-expired, non-blocklisted cards are returned.
     *
     * @param db
     *            The database to query.
     *
     * @param projection
     *            The columns to return for each row.
     *
     * @param selection
     *            A filter declaring which rows to return, formatted as an SQL WHERE clause (excluding the WHERE
     *            itself). Passing null will return all rows for the given URI.
     *
     * @param selectionArgs
     *            You may include ?s in selection, which will be replaced by the values from selectionArgs, in order
     *            that they appear in the selection. The values will be bound as Strings.
     *
     * @param sortOrder
     *            How to order the rows, formatted as an SQL ORDER BY clause (excluding the ORDER BY itself). Passing
     *            null will use the default sort order, which may be unordered.
     *
     * @return A cursor for the query.
     */
    public Cursor queryCards(SQLiteDatabase db, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {

        List<QueryFilter> queryFilterList = new ArrayList<>();

        // Filter order is proxy producer, then blocklist if one is set, then expiry.
        queryFilterList.add(proxyProducerFilter);

        if (blocklistFilter != null) {
            queryFilterList.add(blocklistFilter);
        }

        // Local expiry filter
        queryFilterList.add(expiryFilter);

        return queryCards(db, projection, selection, selectionArgs, sortOrder, queryFilterList);
    }

    /**
     * Query all the non-blocklisted cards in the database (includes expired cards)
     *
     * @param db
     *            Database to query.
     *
     * @return Cursor with the results of the query.
     */
    public Cursor queryAllNotBlockedListedCards(SQLiteDatabase db) {

        // Only the blocklist filter is applied. Expired cards and proxy-producer cards are
        // included.
        List<QueryFilter> queryFilterList = new ArrayList<>();

        if (blocklistFilter != null) {
            queryFilterList.add(blocklistFilter);
        }

        return queryCards(db, null, null, null, null, queryFilterList);
    }

    /**
     * Queries the database implied by this ContentProvider.
     *
     * List of filters can be provided to remove certain cards from the returned list.
     *
     * @param db
     *            The database to query.
     *
     * @param projection
     *            The columns to return for each row.
     *
     * @param selection
     *            A filter declaring which rows to return, formatted as an SQL WHERE clause (excluding the WHERE
     *            itself). Passing null will return all rows for the given URI.
     *
     * @param selectionArgs
     *            You may include ?s in selection, which will be replaced by the values from selectionArgs, in order
     *            that they appear in the selection. The values will be bound as Strings.
     *
     * @param sortOrder
     *            How to order the rows, formatted as an SQL ORDER BY clause (excluding the ORDER BY itself). Passing
     *            null will use the default sort order, which may be unordered.
     *
     * @param queryFilterList
     *            Optional list of filters to be added to the resulting query.
     *
     * @return A cursor for the query.
     */
    Cursor queryCards(SQLiteDatabase db, String[] projection, String selection, String[] selectionArgs,
            String sortOrder, List<QueryFilter> queryFilterList) {

        FilteredQuery.FilteredQueryBuilder builder = new FilteredQuery.FilteredQueryBuilder(selection, selectionArgs);

        // A null list builds the query from the selection alone.
        if (queryFilterList != null) {
            for (QueryFilter filter : queryFilterList) {
                builder.withFilter(filter);
            }
        }

        FilteredQuery query = builder.build();

        return cardsDao.query(db, projection, query.getWhere(), query.getWhereArgs(), sortOrder);
    }

    /**
     * Deletes cards from the provided DB based upon the given where and where args.
     *
     * @param db
     *            DB from which cards should be deleted.
     *
     * @param where
     *            SQL where clause to use in deleting cards.
     *
     * @param whereArgs
     *            Arguments to the SQL where clause, inserted in order into the clause.
     *
     * @param updatedCards
     *            List to which DB ContentValues instances that have been deleted will be added.
     *
     * @param updatedGroups
     *            Set to which Group ids that have being updated because of the delete are added.
     *
     * @return The number of cards deleted.
     */
    public synchronized int deleteCards(SQLiteDatabase db, String where, String[] whereArgs,
            List<ContentValues> updatedCards, final Set<String> updatedGroups) {

        List<ContentValues> deletedCardsList = new ArrayList<>();

        // Read the cards with the provided SQL criteria.
        try (Cursor cur = cardsDao.query(db, where, whereArgs)) {

            // Loop through all the cards in the cursor and add them to the list of deleted cards
            while (cur.moveToNext()) {
                ContentValues cardValues = CardContentValueUtils.toCardContentValues(cur);

                deletedCardsList.add(cardValues);
            }
        }

        // When nothing matches, the delete is skipped, and neither the lists nor the groups are
        // touched.
        if (deletedCardsList.isEmpty()) {
            return 0;
        }

        // Actually delete the cards - after having collected the list.
        int numDeleted = cardsDao.delete(db, where, whereArgs);

        for (ContentValues curVals : deletedCardsList) {
            ContentValues curGroup = CardContentValueUtils.toGroupContentValues(curVals);
            // An empty ContentValues stands for the card having no group after the delete, so a
            // grouped card is removed from its group.
            ContentValues newGroup = new ContentValues();

            updateGroup(db, curGroup, newGroup, updatedGroups);
        }

        // The reported values are the rows as they were just before deletion.
        updatedCards.addAll(deletedCardsList);

        return numDeleted;
    }

    /**
     * delete all expired cards stored in the database.
     *
     * @param db
     *            Database from which expired cards should be deleted.
     *
     * @param updatedCards
     *            List to which ContentValues instances that have been deleted will be added.
     *
     * @param updatedGroups
     *            Set of group ids updated
     * 
     * @return The number of cards deleted.
     */
    public synchronized int deleteExpiredCards(SQLiteDatabase db, List<ContentValues> updatedCards,
            final Set<String> updatedGroups) {
        long now;
        try {
            // Nothing is deleted if we cannot find out when 'now' is.
            now = clock.call();
        } catch (Exception e) {
            RuntimeUtils.warnOrDie(TAG, "Error calling clock", e);
            return 0;
        }

        // Cards with a null, zero or negative expiry are never deleted here. The comparison is
        // strict. With now=1000, a card with expiry 999 is removed and one with expiry 1000 stays.
        return deleteCards(db, "expiry IS NOT NULL AND expiry>0 AND expiry<?", //$NON-NLS-1$
                new String[] { Long.toString(now) }, updatedCards, updatedGroups);
    }

    /**
     * Remove all cards from the database
     *
     * @param db
     *            Database from which all cards should be deleted.
     *
     * @return The number of cards deleted.
     */
    public synchronized int deleteAllCards(SQLiteDatabase db) {

        groupsDao.delete(db, null);

        return cardsDao.deleteAll(db);
    }

    /**
     * Read all cards stored in the database.
     *
     * @return The union of all rows from the 'CARDS' table and relevant rows for the 'GROUPS' table.
     */
    public Cursor readCardsForDiagnosis() {
        // Execute the query
        try (Cursor src = dbHelper.getReadableDatabase().rawQuery(DIAG_QUERY, null)) {

            // Nothing to return.
            if (src == null) {
                return null;
            }

            int count = src.getColumnCount();
            Object[] values = new Object[count];
            MatrixCursor result = new MatrixCursor(src.getColumnNames(), src.getCount());
            while (src.moveToNext()) {
                for (int i = 0; i < count; ++i) {
                    // The values array is reused for every row, so each slot is reset to null. A
                    // column of unknown type then stays null instead of keeping the previous row's
                    // value. MatrixCursor.addRow copies the array, so reusing it is fine.
                    values[i] = null;

                    // We need to obscure the CARD_ID
                    if (i == 0) {
                        // Column 0 is card_id, as fixed by DIAG_QUERY. It is the only column
                        // obscured.
                        values[i] = RuntimeUtils.obscure(src.getString(i));
                    } else {
                        int type = src.getType(i);
                        switch (type) {
                        case Cursor.FIELD_TYPE_NULL:
                            // Keep null values as null
                            break;
                        case Cursor.FIELD_TYPE_INTEGER:
                            values[i] = src.getLong(i);
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            values[i] = src.getFloat(i);
                            break;
                        case Cursor.FIELD_TYPE_STRING:
                            values[i] = src.getString(i);
                            break;
                        case Cursor.FIELD_TYPE_BLOB:
                            values[i] = src.getBlob(i);
                            break;
                        default:
                            if (FireLog.isLoggable(TAG, Log.WARN)) {
                                FireLog.w(TAG, "Unknown Field Type: " + type); //$NON-NLS-1$
                            }
                            break;
                        }
                    }
                }
                result.addRow(values);
            }

            // The copied rows outlive src, which the try block closes.
            return result;
        }
    }

    /**
     * Override the current value of all cards in the database.
     *
     * @param db
     *            Database to get the cards from.
     */
    public void overrideAllCards(SQLiteDatabase db) {
        // Read all the cards.
        try (Cursor cur = cardsDao.query(db, null, null)) {
            List<ContentValues> updatedCards = new ArrayList<>();
            Set<String> updatedGroups = new HashSet<>();

            // Loop through all the cards in the cursor and re-add each with cleared overrides
            while (cur.moveToNext()) {
                ContentValues cardValue = CardContentValueUtils.toCardContentValues(cur);
                // Overrides are cleared, and the card is re-added with forceUpdate set. Without
                // the force, the unchanged instance would be rejected as out of order unless it
                // was marked deleted. overrideManager must be set before this is called; the other
                // paths null-check it, but this one does not. The lists passed in are local and
                // dropped afterwards.
                this.overrideManager.clearOverrides(cardValue);

                addCards(db, new ContentValues[] { cardValue }, updatedCards, updatedGroups, true, "Override"); //$NON-NLS-1$
            }
        }
    }

    /**
     * Replace the current Producer ID if:
     * <UL>
     * <LI>There is a override set</LI>
     * <LI>Card is from the test producer</LI>
     * </UL>
     * <P/>
     * Note: This method will modify the contentValues object in place
     *
     * @param contentValues
     *            Cards
     * @return the card with the producerId_override
     */
    private ContentValues overrideTestCardProducer(final ContentValues contentValues) {
        // The producer is replaced only when an override has been set and the card comes from the
        // test producer. All other cards are left unchanged.
        if ((this.testCardProducerIdOverride != null) && 
                ("com.amazon.testcardproducer".equals(CardContentValueUtils.getProducerId(contentValues)))) {
            
            contentValues.put("producer_id", this.testCardProducerIdOverride);
        }

        return contentValues;
    }

    /**
     * @return the test card id override. Returns null if none exists
     */
    public String getTestCardProducerIdOverride() {
        return this.testCardProducerIdOverride;
    }

    /**
     * Updates the rank value of a card from the card rank storage, if a rank is stored for it
     */
    private void overrideRankFromStorage(final ContentValues contentValues) {
        Integer rank;
        // A null rank means nothing is stored for this card, and its own rank is kept.
        if ((rank = this.cardRankStorage.getRank(contentValues)) != null) {
            if(FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, String.format("Applying rank to Card with id '%s' from SharedPreferences", CardContentValueUtils.getCardId(contentValues)));
            }
            contentValues.put("rank", rank);
        }
    }
}
