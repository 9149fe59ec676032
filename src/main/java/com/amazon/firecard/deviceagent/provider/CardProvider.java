package com.amazon.firecard.deviceagent.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.Trace;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.firecard.Card;
import com.amazon.firecard.cda.contract.CardContentValueUtils;
import com.amazon.firecard.cda.contract.UriHelper;
import com.amazon.firecard.deviceagent.CardDeviceAgentBroadcaster;
import com.amazon.firecard.deviceagent.card.RemoteConfigPolicy;
import com.amazon.firecard.deviceagent.cardrankstorage.CardRankStorage;
import com.amazon.firecard.deviceagent.dagger.CdaAndroidBootstrap;
import com.amazon.firecard.deviceagent.dagger.CdaAppComponentHolder;
import com.amazon.firecard.deviceagent.data.CardsDatabaseHelper;
import com.amazon.firecard.deviceagent.filters.RemoteConfigChangeListener;
import com.amazon.firecard.deviceagent.producer.ProducerDatabaseOpener;
import com.amazon.firecard.deviceagent.producer.ProducerSyncState;
import com.amazon.firecard.deviceagent.producer.ProducerUtils;
import com.amazon.firecard.deviceagent.producer.ProducersDao;
import com.amazon.firecard.deviceagent.session.CardAgentSynchronizer;
import com.amazon.firecard.deviceagent.utils.LogUtils;
import com.amazon.firecard.deviceclient.cards.CardsContentProvider;
import com.amazon.firecard.producer.contract.ProducerIdUtils;
import com.amazon.firecard.remotesettings.DefaultOnlyRemoteSettings;
import com.amazon.firecard.remotesettings.RemoteSettingsAccess;
import com.amazon.firecard.utility.BrazilVersion;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.PrioritizedThread;
import com.amazon.firecard.utility.RebuildingDatabaseOpenHelper;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.utility.SyncUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * ContentProvider that Producers use to send Card data into CDA
 */
@SuppressWarnings("PMD")
public class CardProvider extends ContentProvider implements RemoteConfigChangeListener,
                                                             CardsContentProvider {
    private static final String TAG = FireLog.getTag(CardProvider.class);
    // version related info
    private static final BrazilVersion CDA_VERSION = new BrazilVersion(1,3);
    private static final BrazilVersion MIN_SUPPORTED_PRODUCER = new BrazilVersion(1,0);
    // providerInfo
    private static final Uri CDA_URI = new Uri.Builder().scheme("content").authority("com.amazon.firecard.deviceagent.provider").build();
    // Op codes for hashing
    private static final int OP_CODE_BATCH = TAG.hashCode() + 0;
    private static final int OP_CODE_BULK_INSERT = TAG.hashCode() + 1;
    private static final int OP_CODE_INSERT = TAG.hashCode() + 2;
    private static final int OP_CODE_DELETE = TAG.hashCode() + 3;
    // timeout amount and unit
    private static final TimeUnit REMOTE_SETTING_TIMEOUT_UNIT = TimeUnit.SECONDS;

    private static final long EXPIRY_DELAY = TimeUnit.HOURS.toMillis(1L);
    private static final ContentProviderResult[] NO_BACK_REFS = new ContentProviderResult[0];
    // proxy producers, which must pass a producer id in the uri when deleting.
    public static final List<String> proxyProducers = new ArrayList<String>() {{
        add("com.amazon.firelauncher");
        add("com.amazon.kindle.cms");
    }};
    /**
     * Seeded from the clock so that batch ids from a new process are unlikely to repeat ones used
     * before.
     */
    private static long nextBatchId = System.currentTimeMillis();
    /** Guards nextBatchId, so cards notified on different threads never share a batch id. */
    private static final Object BATCH_ID_LOCK = new Object();
    @Inject
    CardsDatabaseHelper cardsDbOpener;
    @Inject
    ProviderDaoFacade providerDaoFacade;
    @Inject
    ProducersDao producersDao;
    @Inject
    CardAgentSynchronizer synchronizer;
    @Inject
    ProducerDatabaseOpener producerDbOpener;
    @Inject
    CardDeviceAgentBroadcaster broadcaster;
    @Inject
    CardRankStorage cardRankStorage;

    private final Set<String> oldClientUsers = Collections.synchronizedSet(new HashSet<String>());
    /**
     * Per-thread state, so a batch running on one thread does not defer notifications for calls on
     * other threads.
     */
    private ThreadLocal<Boolean> APPLY_BATCH = new ThreadLocal<Boolean>() {
        @Override
        protected Boolean initialValue() {
            return Boolean.FALSE;
        }
    };
    private ThreadLocal<List<ContentValues>> applyBatchCards = new ThreadLocal<List<ContentValues>>(){
        @Override
        protected List<ContentValues> initialValue() {
            return new ArrayList<ContentValues>();
        }
    };
    private ThreadLocal<Set<String>> applyBatchGroups = new ThreadLocal<Set<String>>(){
        @Override
        protected Set<String> initialValue() {
            return new HashSet<String>();
        }
    };
    /**
     * Task which performs the actual call to deleteExpiredCards then updates
     * the flag deleteExpiredCardScheduled accordingly.
     */
    final Runnable deleteExpiredCards = new Runnable() {
        @Override
        public void run() {
            deleteExpiredCardsAsync();
            deleteExpiredCardScheduled.set(false);
        }
    };
    /**
     * true if a task to delete expired cards is queued (or in progress)
     */
    AtomicBoolean deleteExpiredCardScheduled = new AtomicBoolean();

    /**
     * Used until setRemoteSettings supplies real settings.
     */
    private RemoteSettingsAccess cardRemoteSettings = new DefaultOnlyRemoteSettings();
    private final CountDownLatch remoteSettingsSync = new CountDownLatch(1);
    private LazyRef<RemoteConfigPolicy> remoteConfigPolicy;

    private final Handler handler;
    private final boolean initOnCreate;

    //convenience constructor used by the framework;
    public CardProvider() {
        handler = new Handler(Looper.getMainLooper());
        initOnCreate = true;
    }

    public void setRemoteSettings(final RemoteSettingsAccess remoteSettings) {
        this.cardRemoteSettings = Objects.requireNonNull(remoteSettings);
        // Releases any thread blocked in the lazy policy creation.
        remoteSettingsSync.countDown();
    }

    @Override
    public boolean onCreate() {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "ContentProvider: onCreate-start");
        }
        Trace.beginSection("CDA::CP_onCreate");
        Trace.endSection();
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "ContentProvider: onCreate-end");
        }
        if (initOnCreate) {
            CdaAndroidBootstrap.bootstrapIfNeeded(getContext());
            CdaAppComponentHolder.getAppComponent().inject(this);

            remoteConfigPolicy = new LazyRef<RemoteConfigPolicy>() {
                @Override
                RemoteConfigPolicy create() {
                    try {
                        // Waits at most 2 seconds for setRemoteSettings. If it times out, the
                        // policy is built on the default-only settings.
                        if (!remoteSettingsSync.await(2, REMOTE_SETTING_TIMEOUT_UNIT)) {
                            RuntimeUtils.warnOrDie(TAG, "Remote settings not set within 2 " + REMOTE_SETTING_TIMEOUT_UNIT);
                        }
                    } catch (InterruptedException e) {
                        RuntimeUtils.warnOrDie(TAG, "Interrupted while waiting for remote settings.", e);
                        // Restores the interrupt flag that await cleared, so callers further up
                        // can still see it.
                        Thread.currentThread().interrupt();
                    }
                    RemoteConfigPolicy cfgPolicy = new RemoteConfigPolicy(
                            PreferenceManager.getDefaultSharedPreferences(getContext()), cardRemoteSettings);
                    // Registering here is what makes onCardConfigChange receive override and
                    // blacklist changes.
                    cfgPolicy.addCardConfigChangeListener(CardProvider.this);
                    return cfgPolicy;
                }
            };
        }
        return true;
    }

    /**
     * Asynchronously deletes expired cards.
     *
     * Has no effect if the context is not yet set up.
     */
    public void deleteExpiredCardsAsync() {
        final Context context = getContext();

        if (context == null) {
            RuntimeUtils.warnOrDie(TAG, "Context not set up yet");
            return;
        }
        // Injection has not happened yet, so there is nothing to delete from.
        if (providerDaoFacade == null || cardsDbOpener == null) {
            return;
        }

        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Delete expired cards");
        }

        final ProviderDaoFacade facade = providerDaoFacade;
        final CardsDatabaseHelper dbHelper = cardsDbOpener;

        final SqlTransactionCommand<Integer> deleteExpired = new SqlTransactionCommand<Integer>() {
            @Override
            public Integer execute(
                    final SQLiteDatabase database,
                    final List<ContentValues> updatedCards,
                    final Set<String> updatedGroups) {
                return facade.deleteExpiredCards(dbHelper.getWritableDatabase(), updatedCards, updatedGroups);
            }
        };

        Runnable deleteTask = new Runnable() {
            @Override
            public void run() {
                try {
                    executeSqlTransaction(context, deleteExpired);
                } catch (Exception e) {
                    handleCardDbRebuildWorthyException(context, e);
                }
            }
        };

        // The deletion runs on its own background-priority thread, and any rebuild-worthy failure
        // is handled there instead of reaching the caller.
        new PrioritizedThread(deleteTask, "DeleteExpiredCards", Process.THREAD_PRIORITY_BACKGROUND).start();
    }

    /**
     * Query the Cards Database.
     *
     * @param uri CDA Uri
     * @param projection The actual columns that would be in the database cursor
     * @param selection "WHERE" clause
     * @param selectionArgs Arguments to the "WHERE" clause, in order
     * @param sortOrder ORDER BY clause of the query
     * @return A Cursor of the matching cards, or null in case of failure
     */
    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
        final Context context = getContext();
        if (context == null) {
            RuntimeUtils.warnOrDie(TAG, "Context not set up yet");
            return null;
        }

        Trace.beginSection("CDA::CP_query");

        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "query(" + new UriHelper.ParsedUri(uri)
                    + ", projection:" + Arrays.toString(projection)
                    + ", selection:" + selection + ", selectionArgs:" + RuntimeUtils.obscure(Arrays.toString(selectionArgs))
                    + ", sortOrder:" + sortOrder + ")");
        }

        try {
            if (providerDaoFacade == null) {
                return null;
            }
            // schedule the delete right before we query as the query may
            // return unexpired cards more easily in case of long delays
            scheduleDeleteExpiredCards();

            // The current blacklist filter is applied on every query, so remote changes take
            // effect without a restart.
            providerDaoFacade.setBlacklistFilter(remoteConfigPolicy.get().getCurrentBlacklistFilter());
            // Conditions from the URI and the caller's selection are combined, and both must hold.
            UriHelper.Query finalQuery = UriHelper.Query.fromUri(uri).and(new UriHelper.Query(selection, selectionArgs));
            return providerDaoFacade.queryCards(cardsDbOpener.getReadableDatabase(),
                    projection, finalQuery.selection, finalQuery.selectionArgs, sortOrder);
        } catch (Exception e) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Query failed", e);
            }
            handleCardDbRebuildWorthyException(context, e);
            return null;
        } finally {
            Trace.endSection();
        }
    }

    /**
     * Schedules deletion of expired cards in one hour. No-op if an existing task is queued.
     */
    void scheduleDeleteExpiredCards() {
        // compareAndSet keeps at most one delayed task pending at a time. The flag is cleared in
        // deleteExpiredCards once the background thread has been started, so the next query can
        // schedule another run.
        if (deleteExpiredCardScheduled.compareAndSet(false, true)) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Scheduling delete of expired cards in the next hour");
            }
            handler.removeCallbacks(deleteExpiredCards);
            // The task runs an hour later on the main looper. It only starts a background thread,
            // so the main thread does no database work.
            handler.postDelayed(deleteExpiredCards, EXPIRY_DELAY);
        }
    }

    /**
     * Apply multiple database operations (inserts, deletes) in a single
     * transaction.
     *
     * @param operations
     *            the list of operations
     * @return results of the operations, or empty array in case of failure
     */
    // CHECKSTYLE IGNORE RedundantModifier FOR NEXT 3 LINES
    @Override
    public ContentProviderResult[] applyBatch(
            final ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        Trace.beginSection("CDA::CP_applyBatch");

        final Context context = getContext();
        if (context == null) {
            RuntimeUtils.warnOrDie(TAG, "Context not set up yet");
            return new ContentProviderResult[0];
        }

        // An empty batch does no sync work and returns an empty result.
        if (operations.size() < 1) {
            Trace.endSection();
            return new ContentProviderResult[0];
        }

        // This runs before APPLY_BATCH is set, so sync work starts once for the whole batch. It
        // takes the old hash from the first operation's URI and the new hash from the last
        // operation's URI. A null card array hashes only the batch op code.
        ProducerSyncState syncState = startSynchronizedWork(context,
                operations.get(0).getUri(),
                operations.get(operations.size() - 1).getUri(),
                generateSyncHash(OP_CODE_BATCH, (ContentValues[])null));
        ContentProviderResult[] result;

        // The class-wide lock is the same one executeSqlTransaction takes. Java monitors are
        // reentrant, so the nested insert and delete calls on this thread can take it again.
        synchronized (CardProvider.class) {
            // The per-thread accumulators are cleared first, so leftovers from an earlier batch on
            // this thread are never notified with this one.
            APPLY_BATCH.set(true);
            applyBatchCards.get().clear();
            applyBatchGroups.get().clear();
            try {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Starting batch operation");
                }

                SQLiteDatabase db = cardsDbOpener.getWritableDatabase();
                // The nested executeSqlTransaction calls open inner transactions on the same
                // database. They only commit together with this outer one.
                db.beginTransaction();
                try {
                    DecomposeHelper helper = new DecomposeHelper();
                    result = helper.applyBatch(operations, db);

                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                    // APPLY_BATCH is reset here, even on failure. Otherwise later single calls on
                    // this thread would keep deferring their notifications and sync work.
                    APPLY_BATCH.set(false);
                    if (FireLog.isLoggable(TAG, Log.INFO)) {
                        FireLog.i(TAG, "Completed batch operation");
                    }
                }

            } catch (Exception e) {
                // The trace section is closed here because this path leaves by throwing, before
                // the endSection at the end.
                Trace.endSection();
                handleCardDbRebuildWorthyException(context, e);
                throw new OperationApplicationException(getExceptionInfo(e));
            }

            // Notifications for everything the batch changed are sent once, after the outer
            // transaction has committed.
            notifyCardAndGroupUpdates(context, applyBatchCards.get(), applyBatchGroups.get());
            applyBatchCards.get().clear();
            applyBatchGroups.get().clear();
        }

        // This must run after APPLY_BATCH is false, or finishSynchronizedWork returns without
        // saving anything.
        finishSynchronizedWork(syncState);

        Trace.endSection();
        return result;
    }

    /**
     * Get the exception info and return as a string
     * @param src the exception object to be converted to string
     * @return the exception info as a string
     */
    private String getExceptionInfo(final Exception src) {
        StringBuilder exceptionInfoBuilder = new StringBuilder();

        exceptionInfoBuilder.append(src.getClass().getName())
                .append("\n")
                .append((src.getMessage() != null) ? src.getMessage() : "")
                .append("\n");

        for (StackTraceElement stackTraceElement : src.getStackTrace()) {
            exceptionInfoBuilder
                    .append(stackTraceElement.toString())
                    .append("\n");
        }

        return exceptionInfoBuilder.toString();
    }

    /**
     * Insert multiple Cards in a single transaction.
     *
     * @param uri
     *            the Producer URI
     * @param contentValues
     *            the list of content values to insert
     * @return the number of rows inserted, or 0 in case of failure.
     */
    @Override
    public int bulkInsert(final Uri uri, final ContentValues[] contentValues) {
        Trace.beginSection("CDA::CP_bulkInsert");

        final Context context = getContext();
        if (context == null) {
            RuntimeUtils.warnOrDie(TAG, "Context not set up yet");
            return 0;
        }
        if (!validateCdaUri(context, uri)) {
            return 0;
        }

        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "bulkInsert(" + new UriHelper.ParsedUri(uri)
                    + ", contentValues:" + LogUtils.getLogForCardContentValues(Arrays.asList(contentValues)) + ")");
        }

        ProducerSyncState syncState = startSynchronizedWork(context, uri, uri, generateSyncHash(OP_CODE_BULK_INSERT, contentValues));
        int count;
        // Sync work was already started, so it is finished before returning on rejected values.
        if (!validateContentValues(context, contentValues)) {
            finishSynchronizedWork(syncState);
            Trace.endSection();
            return 0;
        }
        try {
            count = executeSqlTransaction(context, new SqlTransactionCommand<Integer>() {
                @Override
                public Integer execute(SQLiteDatabase database,
                                       final List<ContentValues> updatedCards,
                                       final Set<String> updatedGroups)  {
                    // The override manager is refreshed inside the locked transaction so the
                    // inserted cards use the current remote overrides.
                    providerDaoFacade.setOverrideManager(remoteConfigPolicy.get().getOverrideManager());
                    return providerDaoFacade.addCards(database, contentValues, updatedCards, updatedGroups, false, "BulkInsert");
                }
            });

            finishSynchronizedWork(syncState);
        } catch (Exception e) {
            handleCardDbRebuildWorthyException(context, e);
            throw new IllegalStateException(getExceptionInfo(e));
        } finally {
            Trace.endSection();
        }

        return count;
    }

    /**
     * Insert a Card into Cards Database
     *
     * @param uri
     *            URI to match values
     * @param contentValues
     *            content values to insert.
     * @return the URI of the Card inserted, or null in case of failure.
     */
    @Override
    public Uri insert(final Uri uri, final ContentValues contentValues) {
        Trace.beginSection("CDA::CP_Insert");

        final Context context = getContext();
        if (context == null) {
            RuntimeUtils.warnOrDie(TAG, "Context not set up yet");
            return null;
        }

        if (!validateCdaUri(context, uri)) {
            return null;
        }

        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, String.format("insert(%s, %s), batched: %s",
                    new UriHelper.ParsedUri(uri),
                    LogUtils.getLogForCardContentValues(contentValues),
                    APPLY_BATCH.get()));
        }

        ProducerSyncState syncState = startSynchronizedWork(context, uri, uri, generateSyncHash(OP_CODE_INSERT, contentValues));
        Uri returnUri = null;
        if (!validateContentValues(context, contentValues)) {
            finishSynchronizedWork(syncState);
            Trace.endSection();
            return null;
        }
        try {
            returnUri = executeSqlTransaction(context, new SqlTransactionCommand<Uri>() {
                @Override
                public Uri execute(
                        SQLiteDatabase database,
                        final List<ContentValues> updatedCards,
                        final Set<String> updatedGroups) {
                    providerDaoFacade.setOverrideManager(remoteConfigPolicy.get().getOverrideManager());
                    providerDaoFacade.addCards(database, new ContentValues[] { contentValues }, updatedCards, updatedGroups, false, "Insert");
                    // The returned URI is built from the inserted values, not from anything the
                    // database returned.
                    return UriHelper.createUriForCard(contentValues);
                }
            });

            finishSynchronizedWork(syncState);
        } catch (Exception e) {
            handleCardDbRebuildWorthyException(context, e);
            throw new IllegalStateException(getExceptionInfo(e));
        } finally {
            Trace.endSection();
        }

        return returnUri;
    }

    /**
     * Delete one or more cards matching the given uri and SQL selection arguments.
     *
     * @return count of cards deleted or 0 in case of failure.
     */
    @Override
    public int delete(final Uri uri, final String selection,
                      final String[] selectionArgs) {
        Trace.beginSection("CDA::CP_delete");

        final Context context = getContext();
        if (context == null) {
            RuntimeUtils.warnOrDie(TAG, "Context not set up yet");
            return 0;
        }
        if (!validateCdaUri(context, uri)) {
            return 0;
        }

        final UriHelper.ParsedUri parsedUri = new UriHelper.ParsedUri(uri);
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, String.format("delete(%s, %s, %s), batched: %s",
                    parsedUri,
                    selection,
                    RuntimeUtils.obscure(Arrays.toString(selectionArgs)),
                    APPLY_BATCH.get()));
        }
    
        // When the URI carries no producer id, the calling package is used as the producer id.
        // Proxy producers get a warning because they must pass the id in the URI.
        if (parsedUri.getProducerId() == null || parsedUri.getProducerId().isEmpty()) {
            String callingPackage = getInvokingPackage(context);
            // Without a known caller there is no producer id to delete for, so nothing is deleted.
            if (callingPackage == null) {
                RuntimeUtils.warnOrDie(TAG, "ERROR: you cannot remove unless a producer id is specified");
                return 0;
            }
            if(proxyProducers.contains(callingPackage)) {
                RuntimeUtils.warnOrDie(TAG, "ERROR: You must use a api that passes a producer id as part of the uri.");
            }
            parsedUri.setProducerId(callingPackage);
        }

        int affectedRows = 0;

        ProducerSyncState syncState = startSynchronizedWork(context,
                uri, uri, generateSyncHash(OP_CODE_DELETE, parsedUri.getCardId()));
        // The caller's permission for the producer is checked for every delete, including during
        // a batch or when sync is suppressed.
        if (!ProducerUtils.validateCallingPermission(context,
                parsedUri.getProducerId(),
                new String[]{getInvokingPackage(context)})) {
            finishSynchronizedWork(syncState);
            Trace.endSection();
            return 0;
        }

        // The query is built from parsedUri, so a producer id filled in above limits the deletion.
        final UriHelper.Query query = UriHelper.Query.fromUri(parsedUri, true).and(new UriHelper.Query(selection, selectionArgs));

        try {
            affectedRows = executeSqlTransaction(context, new SqlTransactionCommand<Integer>() {
                @Override
                public Integer execute(SQLiteDatabase database,
                                       final List<ContentValues> updatedCards,
                                       final Set<String> updatedGroups) {
                    return providerDaoFacade.deleteCards(database, query.selection, query.selectionArgs, updatedCards, updatedGroups);
                }
            });

            finishSynchronizedWork(syncState);
        } catch (Exception e) {
            handleCardDbRebuildWorthyException(context, e);
            throw new IllegalStateException(getExceptionInfo(e));
        } finally {
            Trace.endSection();
        }

        return affectedRows;
    }

    /**
     * This is not supported for the Cards Database. Use {@link #insert(android.net.Uri, ContentValues)} instead.
     *
     * @return 0 rows affected
     */
    @Override
    public int update(final Uri uri, final ContentValues contentValues,
                      final String selection, final String[] selectionArgs) {
        Trace.beginSection("CDA::CP_update");

        Context context = getContext();
        if (context == null) {
            RuntimeUtils.warnOrDie(TAG, "Context not set up yet");
            return 0;
        }
        if (!validateCdaUri(context, uri)) {
            return 0;
        }

        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "update(" + new UriHelper.ParsedUri(uri)
                    + ", selection:" + selection + ", selectionArgs:" + Arrays.toString(selectionArgs)
                    + ")");
        }

        if (FireLog.isLoggable(TAG, Log.WARN)) {
            FireLog.w(TAG, "update is not supported for the cards provider");
        }
        Trace.endSection();
        return 0;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Context context = getContext();
        if (context == null) {
            RuntimeUtils.warnOrDie(TAG, "Context not set up yet");
            return null;
        }
        switch (method) {
            case "getVersion":
                return getServerInfo(context);
            case "sendProducerRefresh":
                return sendProducerRefresh(context, arg, extras);
        }
        return super.call(method, arg, extras);
    }

    private Bundle getServerInfo(final Context context) {
        Bundle out = new Bundle();
        out.putString("com.amazon.firecard.key.PROVIDER_CDA_FULL_VERSION", RuntimeUtils.getBrazilVersion(context, "FireCardDeviceAgent", CDA_VERSION).toDottedString());
        out.putString("com.amazon.firecard.key.PROVIDER_MIN_SUPPORTED_PRODUCER", MIN_SUPPORTED_PRODUCER.toDottedString());
        // Tells clients that deleteAllFromTarget is available.
        out.putBoolean("FEATURE_DELETE_ALL_FROM_TARGET", true);
        return out;
    }

    private Bundle sendProducerRefresh(final Context context,
                                       final String producerId,
                                       final Bundle extras) {

        String callingPackage = getInvokingPackage(context);
        if (!canCallerRefreshProducers(context, callingPackage)) {
            if (FireLog.isLoggable(TAG, Log.WARN)) {
                FireLog.w(TAG, "Calling package " + callingPackage + " does not " +
                        "have permission to refresh producers");
            }
            // An empty bundle means nothing was refreshed. A bundle with a list, possibly empty,
            // means the request was handled.
            return Bundle.EMPTY;
        }

        if (producerId == null || producerId.isEmpty()) {
            if (FireLog.isLoggable(TAG, Log.WARN)) {
                FireLog.w(TAG, "Cannot refresh producer with null or empty ID");
            }
            return Bundle.EMPTY;
        }

        Bundle out = new Bundle();
        Set<String> refreshedProducers = new HashSet<>();
        boolean forceRefresh = extras.getBoolean("com.amazon.firecard.extra.PRODUCER_FORCE_REFRESH");
        // check to see if the producerId is a proxy producer
        // e.g. com.amazon.kindle.cms
        String producerPackage = ProducerIdUtils.packageForProducer(producerId);
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Found package " + producerPackage + " for " + producerId);
        }
        // A bare proxy package id stands for every producer whose id starts with that package, so
        // each of them is refreshed.
        if (producerPackage.equals(producerId) && ProducerIdUtils.isProxyProducerPackage(producerPackage)) {
            Set<String> refreshed = sendThrottledRefreshToAllProducersFromProxy(context, producerPackage, callingPackage, forceRefresh);
            refreshedProducers.addAll(refreshed);
        } else {
            if (sendThrottledProducerRefresh(context, producerId, callingPackage, forceRefresh)) {
                refreshedProducers.add(producerId);
            }
        }
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "refreshedProducers=" + refreshedProducers);
        }

        out.putStringArrayList("refreshedProducers", new ArrayList<>(refreshedProducers));
        return out;
    }

    /**
     * Returns true if this calling package is allowed to refresh producers
     * @param context Runtime context.
     * @param callingPackage Package to check for permission.
     * @return True if this calling package can refresh producers.
     */
    private boolean canCallerRefreshProducers(final Context context, final String callingPackage) {
        return context.getPackageManager().checkPermission(
                "com.amazon.firecard.permission.CARD_CONSUMER", callingPackage) == PackageManager.PERMISSION_GRANTED;
    }

    private Set<String> sendThrottledRefreshToAllProducersFromProxy(final Context context,
            final String packageName, final String callingPackage, final boolean forceRefresh) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Sending refresh from " + callingPackage + " to " + packageName);
        }
        SQLiteDatabase database = producerDbOpener.getReadableDatabase();
        List<ProducerSyncState> allItems = producersDao.getAllSyncStates(database);
        Set<String> producers = new HashSet<>();
        for (ProducerSyncState item : allItems) {
            // A prefix match, so any producer id that begins with the proxy package name counts as
            // one of its producers.
            if (item.getProducerId().startsWith(packageName)) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG,
                            "Sending refresh from " + callingPackage + " to " + item.getProducerId());
                }
                if (sendThrottledProducerRefresh(context, item, callingPackage, forceRefresh)) {
                    producers.add(item.getProducerId());
                }
            }
        }
        return producers;
    }

    private boolean sendThrottledProducerRefresh(final Context context, final String producerId,
                                                 final String callingPackage, final boolean forceRefresh) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Sending refresh from " + callingPackage + " to " + producerId);
        }
        SQLiteDatabase database = producerDbOpener.getReadableDatabase();
        ProducerSyncState syncState = producersDao.getSyncState(database, producerId);
        if (syncState == null) {
            if (FireLog.isLoggable(TAG, Log.WARN)) {
                FireLog.w(TAG, "Sync state not known for " + producerId);
            }
            return false;
        } else {
            return sendThrottledProducerRefresh(context, syncState, callingPackage, forceRefresh);
        }
    }

    private boolean sendThrottledProducerRefresh(final Context context,
                                                 final ProducerSyncState syncState,
                                                 final String callingPackage, final boolean forceRefresh) {
        // A producer already waiting for a sync is skipped unless the caller forces the refresh.
        if (!forceRefresh && syncState.isWaitingForSync()) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Already waiting for sync");
            }
            return false;
        } else {
            ProducerUtils.refreshProducer(
                    context, syncState.getProducerId(), broadcaster,
                    "SEND_REFRESH_FROM_" + callingPackage);
            return true;
        }
    }

    @Override
    public void onCardConfigChange(final RemoteConfigPolicy cfg, final String key) {
        final Context context = getContext();
        if (context == null) {
            RuntimeUtils.warnOrDie(TAG, "Context not set up yet");
            return;
        }

        switch (key) {
            // Overrides are set and then applied to all stored cards under the class lock, so no
            // write transaction sees them half applied.
            case "CDA_OVERRIDE_CONFIG_KEY":
                synchronized (CardProvider.class) {
                    providerDaoFacade.setOverrideManager(cfg.getOverrideManager());
                }
                try {
                    synchronized (CardProvider.class) {
                        providerDaoFacade.overrideAllCards(cardsDbOpener.getWritableDatabase());
                    }
                } catch (Exception e) {
                    handleCardDbRebuildWorthyException(context, e);
                    if (FireLog.isLoggable(TAG, Log.ERROR)) {
                        FireLog.e(TAG, "Failed to apply override", e);
                    }
                    // Observers are not notified when applying the override failed.
                    return;
                }
                if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                    FireLog.d(TAG, "notifyAllCardsUpdated - CDA override config changed in remote settings");
                }
                notifyAllCardsUpdated(context);
                break;
            case "CDA_BLACKLIST_CONFIG_KEY":
                if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                    FireLog.d(TAG, "notifyAllCardsUpdated - CDA blacklist config changed in remote settings");
                }
                notifyAllCardsUpdated(context);
                break;
            default:
                if (FireLog.isLoggable(TAG, Log.ERROR)) {
                    FireLog.e(TAG, "cannot process config change with key:" + key);
                }
        }
    }

    private boolean validateContentValues(final Context context, final ContentValues... contentValues) {
        String callingPackage = getInvokingPackage(context);
        // skip the validation for packages with global permissions
        if (ProducerUtils.hasGlobalPermissions(context, callingPackage)) {
            return true;
        }
        for (ContentValues contentValuesItem : contentValues) {
            // Every card's producer_id must be one the caller may write for. A single mismatch
            // rejects the whole call.
            if (!ProducerUtils.validateCallingPermission(context,
                contentValuesItem.getAsString("producer_id"),
                new String[]{callingPackage})) {
                return false;
            }
        }
        return true;
    }

    private boolean validateCdaUri(Context context, Uri uri) {
        return UriHelper.validateCdaUri(context, uri, "calling package: " + getInvokingPackage(context));
    }

    /**
     * Returns the calling package, or the package name for the calling uid if the
     * calling package is unknown.
     */
    String getInvokingPackage(final Context cntx) {
        String invokingPackage = getCallingPackage();

        if (invokingPackage == null) {
            // If the framework reports no calling package, the name for the calling uid is used
            // instead.
            invokingPackage = cntx.getPackageManager().getNameForUid(Binder.getCallingUid());
        }

        return invokingPackage;
    }

    /**
     * Executes the incoming statement in a transaction. Exceptions are propagated and the
     * transaction is rolled back in that case.
     * <p>
     * After the commit, notifies observers of the updated card and group URIs, or collects
     * the updates for later notification while a batch is being applied.
     *
     * @param context   Runtime context
     * @param statement SQL Transaction to be executed
     * @return the result of the statement
     */
    private <T> T executeSqlTransaction(final Context context,
            final SqlTransactionCommand<T> statement) {

        List<ContentValues> updatedCards = new ArrayList<>();
        Set<String> updatedGroups = new HashSet<>();
        T result;

        // A single class-wide lock serializes every write transaction across all provider
        // instances and the batch path.
        synchronized (CardProvider.class) {
            SQLiteDatabase database = cardsDbOpener.getWritableDatabase();
            database.beginTransaction();
            try {
                result = statement.execute(database, updatedCards, updatedGroups);
                // Only reached when execute returned normally. Any exception rolls the transaction
                // back in endTransaction.
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        }

        // Notifications are sent after the commit and outside the lock. Inside a batch, the
        // changes are collected per thread and sent when the batch ends.
        if (!APPLY_BATCH.get()) {
            notifyCardAndGroupUpdates(context, updatedCards, updatedGroups);
        } else {
            applyBatchCards.get().addAll(updatedCards);
            applyBatchGroups.get().addAll(updatedGroups);
        }

        return result;
    }

    private void notifyAllCardsUpdated(Context context) {
        context.getContentResolver().notifyChange(CDA_URI, null);
    }

    /**
     * Notifies all observing clients of updates to this CP. Called synchronously while the calling app
     * is waiting for an operation to complete. Keep in mind that any client blocking this method
     * would also halt the operation itself.
     */
    private void notifyCardAndGroupUpdates(Context context,
            List<ContentValues> updatedCards, Set<String> updatedGroups) {
        int cardListSize = updatedCards != null ? updatedCards.size() : 0;
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "notifyCardAndGroupUpdates(updatedCards size:" + cardListSize
                    + ", updatedGroups:" + updatedGroups + ")");
        }

        // Notify on card updates and attach batch uris if needed
        synchronized (BATCH_ID_LOCK) {
        if (updatedCards != null) {
            // Every card in a multi-card update carries a batch id. Adjacent cards with the same
            // target share one id, and the id moves on after the last card of each target run. For
            // example, with nextBatchId 100 and targets A, A, B: both A cards get 100, with the
            // second marked as last, and B gets 101. nextBatchId ends at 102. A single card gets
            // no batch id.
            long currentBatchId = updatedCards.size() > 1 ? nextBatchId : -1;
            for (int i = 0; i < updatedCards.size(); i++) {
                ContentValues currentCard = updatedCards.get(i);
                String nextCardTarget =
                        i < (updatedCards.size() - 1) ? updatedCards.get(i + 1).getAsString("target") : null;
                boolean isCardLastOfTarget =
                        !TextUtils.equals(currentCard.getAsString("target"), nextCardTarget);
                UriHelper.UriBuilder cardUriBuilder = new UriHelper.UriBuilder()
                        .withProducerId(currentCard.getAsString("producer_id"))
                        .withCardId(currentCard.getAsString("card_id"));
                if (updatedCards.size() > 1) {
                    cardUriBuilder.withBatch(currentBatchId, isCardLastOfTarget);
                    if (isCardLastOfTarget) {
                        // Advances both the shared static counter and the id used for the
                        // following cards.
                        nextBatchId = currentBatchId = nextBatchId + 1;
                    }
                }
                Uri cardUri = cardUriBuilder.build();
                context.getContentResolver().notifyChange(cardUri, null);
            }
        }
        }

        // Notify on group updates
        for (String updatedGroup : updatedGroups) {
            Uri groupUri = UriHelper.createUriForGroup(updatedGroup);
            context.getContentResolver().notifyChange(groupUri, null);
        }
    }

    /**
     * Starts background work for this app in the background queue, and
     * synchronizes its manifest with the remote server, if necessary.
     *
     * If this method returns a non-null sync state, then
     * finishSynchronizedWork() should be called after the database
     * transaction.
     * @return the sync state, or null if no synchronized work was started
     */
    private ProducerSyncState startSynchronizedWork(final Context context,
                                                    final Uri firstUri,
                                                    final Uri lastUri,
                                                    final Integer newSyncHash) {
        // Work is deferred when batching because sync status is kept in the same
        // database. In that case, it'll happen in finishSynchronizedWork()
        if (APPLY_BATCH.get()) {
            // During a batch, the outer applyBatch has already started the sync work for all
            // operations, so the inner calls do none.
            return null;
        }

        final UriHelper.ParsedUri parsedUri = new UriHelper.ParsedUri(firstUri);

        if (parsedUri.isSyncSuppressed()) {
            return null;
        }

        String producerId = parsedUri.getProducerId();
        // Clients that omit the producer id cannot be synced. The warning is logged only the first
        // time each package is seen.
        if (producerId == null) {
            String clientPackage = getInvokingPackage(context);
            if (oldClientUsers.add(clientPackage)) {
                if (FireLog.isLoggable(TAG, Log.WARN)) {
                    FireLog.w(TAG, "Can't sync package " + RuntimeUtils.obscure(clientPackage) +
                            " \u2014 no producer ID provided (probably using an old " +
                            "ProducerProviderClient)");
                }
            }
            return null;
        }

        // The previous hash comes from the first URI and the new hash from the last URI. If the
        // last URI has no sync hash, the hash computed from the operation's own cards is used.
        Integer oldSyncHash = getPrevSyncHashFromUri(firstUri);
        Integer newServerHash = getCurrSyncHashFromUri(lastUri, newSyncHash);
        // Order matters here. Background work is queued, then packages are synced, then a refresh
        // is done, and only then is the work started.
        synchronizer.queueBackgroundWork(producerId);

        // Since we don't know which producer the package should be associated with...
        // ... sync packages first
        if (!synchronizer.syncPackagesIfNeeded()) {
            if (FireLog.isLoggable(TAG, Log.WARN)) {
                FireLog.w(TAG, "Package sync failed");
            }
        }

        // ... then refresh, for this producer only if a previous hash is given
        if (oldSyncHash == null) {
            synchronizer.refreshIfNeeded();
        } else {
            synchronizer.refreshIfNeeded(producerId, oldSyncHash);
        }

        synchronizer.startBackgroundWork(producerId);

        ProducerSyncState producerSyncState;
        try {
            SQLiteDatabase database = producerDbOpener.getWritableDatabase();
            producerSyncState = producersDao.getSyncState(database, producerId);
            if (producerSyncState == null) {
                if (FireLog.isLoggable(TAG, Log.WARN)) {
                    FireLog.w(TAG, "Syncing an unknown producer "+producerId);
                }
                producerSyncState = new ProducerSyncState(producerId);
            }
            // Only the client hash is persisted now. The server hash is set on the returned object
            // alone and is written by finishSynchronizedWork after the card transaction commits.
            // If the card write fails, the stored server hash is left unchanged.
            producerSyncState.setClientHash(newServerHash);
            producersDao.saveSyncState(database, producerSyncState);
            producerSyncState.setServerHash(newServerHash);
        } catch (Exception e) {
            // It's fine to not set sync state if producer database couldn't be opened:
            // not setting the sync state means that we'll be asked to sync the
            // producer later, which is fine.
            if (!producerDbOpener.handleDbRebuildWorthyException(e)) {
                // Only exceptions that the producer database opener handles by rebuilding are
                // swallowed. Anything else propagates to the caller.
                throw e;
            }

            // A fresh state is returned even without the database, so finishSynchronizedWork still
            // ends the background work for this producer.
            producerSyncState = new ProducerSyncState(producerId);
        }

        return producerSyncState;
    }

    /**
     * Stops background work for this app in the background queue (if necessary),
     * and stores the provided sync state values. Should be called after the associated
     * database transaction commits.
     * @param syncState if null, this method does nothing
     */
    private void finishSynchronizedWork(final ProducerSyncState syncState) {
        // Nothing is saved while a batch is in progress. The outer applyBatch calls this once
        // APPLY_BATCH is back to false.
        if (APPLY_BATCH.get() || syncState == null) {
            return;
        }

        try {
            SQLiteDatabase database = producerDbOpener.getWritableDatabase();
            producersDao.saveSyncState(database, syncState);
        } catch (Exception e) {
            if (!producerDbOpener.handleDbRebuildWorthyException(e)) {
                throw e;
            }
        }

        // Background work started in startSynchronizedWork is always ended here for a non-null
        // state, even when saving the state failed and was handled.
        synchronizer.finishBackgroundWork(syncState.getProducerId());
    }

    /**
     * Generates a sync hash for the CardProvider's call to SyncUtils.generateHash.
     * @param operation indicates which operation is being attempted
     * @param cards this should contain ALL cards passed in, including any child cards
     */
    private int generateSyncHash(final int operation, final ContentValues... cards) {
        // A null array is only passed by applyBatch. The hash then depends on the op code alone.
        if (cards == null) {
            return SyncUtils.generateHash(operation, (String) null, (Long) null);
        }

        // Wrap ContentValues with a CardReader:
        SyncUtils.CardReader<ContentValues> reader = new SyncUtils.CardReader<ContentValues>() {
            @Override
            public String getCardId(ContentValues fromCard) {
                return CardContentValueUtils.getCardId(fromCard);
            }

            @Override
            public Long getInstanceId(ContentValues fromCard) {
                return CardContentValueUtils.getInstanceId(fromCard);
            }
        };
        return SyncUtils.generateHash(operation, Arrays.asList(cards), reader);
    }

    /**
     * Delete uses this generateSyncHash method.
     * @param operation indicates which operation is being attempted
     * @param cardId card ID from the delete URI, may be null
     */
    private int generateSyncHash(final int operation, final String cardId) {
        return SyncUtils.generateHash(operation, cardId, null);
    }

    /**
     * @return previous sync hash from the URI, or null if the URI is missing a sync hash
     */
    private Integer getPrevSyncHashFromUri(Uri uri) {
        return getIntQueryParam(uri, "com.amazon.firecard.key.PREV_SYNC_HASH");
    }

    /**
     * @return current sync hash from the URI, or defaultValue if the URI is missing a sync hash
     */
    private Integer getCurrSyncHashFromUri(Uri uri, Integer defaultValue) {
        Integer hash = getIntQueryParam(uri, "com.amazon.firecard.key.SYNC_HASH");
        return hash != null ? hash : defaultValue;
    }

    /**
     * @return integer query parameter of the URI, or null if the URI is missing this parameter
     */
    private Integer getIntQueryParam(Uri uri, String param) {
        String hash = uri.getQueryParameter(param);
        if (hash == null) {
            return null;
        }

        Integer syncHash;
        // A value that cannot be parsed as an integer counts the same as a missing parameter.
        try {
            syncHash = Integer.parseInt(hash);
        } catch (NumberFormatException e) {
            syncHash = null;
        }

        return syncHash;
    }

    @Override
    public int addCards(List<Card> cards) throws Exception {
        Context context = getContext();

        if (context == null) {
            RuntimeUtils.warnOrDie(TAG, "Context not set up yet");
            return 0;
        }

        List<ContentValues> cardContentValues = new ArrayList<>();
        int skippedCards = 0;
        int updatedCards = 0;
        Set<String> targets = new HashSet<>();
        for (Card card : cards) {
            targets.add(card.getTarget());
        }
        String[] targetArray = targets.toArray(new String[0]);

        Map<String, ContentValues> existingCards = getExistingCards(targetArray);
        for (Card card : cards) {
            ContentValues contentValues = CardContentValueUtils.toCardContentValues(card);
            // The rank is saved for every incoming card, including those skipped below.
            cardRankStorage.saveCardRank(contentValues);
            // The key has the form cardId-producerId and must match the format built in
            // getExistingCards, where the card id is the filtered one.
            ContentValues existingCardContentValue = existingCards.get(
                    String.format("%s-%s", card.getCardId(), card.getProducerId()));

            // If we don't have presentation data then we're only updating rank
            // Reconstruct the card content values and then update rank
            byte[] data = contentValues.getAsByteArray("presentation_data");
            // A known card sent without presentation data only changes rank, so the stored values
            // are re-added with the new rank.
            if (existingCardContentValue != null && (data == null || data.length == 0)) {
                existingCardContentValue.put("rank", contentValues.getAsInteger("rank"));
                cardContentValues.add(existingCardContentValue);
                updatedCards++;
            } else if (data != null && data.length > 0) {
                // Card has presentation data so we can add it to our local db
                cardContentValues.add(contentValues);
            } else {
                // PERFORMANCE_SENSITIVE_LOG
                if (FireLog.isLoggable(TAG, Log.WARN)) {
                    FireLog.w(TAG, String.format("Card %s from producer %s held no presentation data and could not be mapped to an existing widget id.", card.getCardId(), card.getProducerId()));
                }
                // A card with no presentation data and no stored match cannot be shown, so it is
                // dropped.
                skippedCards++;
            }
        }
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            // The insertion count is derived from the other two. For example, 10 cards with 3 rank
            // updates and 2 skipped give 5 insertions.
            FireLog.i(TAG, String.format("Handled %d card rank updates and %d insertions with %d cards skipped", updatedCards, cards.size() - updatedCards - skippedCards, skippedCards));
        }

        // PERFORMANCE_SENSITIVE_LOG
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Adding remote cards to local CDA: " + LogUtils.getLogForCardContentValues(cardContentValues));
        }
        return addCardContentValues(cardContentValues, context);
    }

    private int addCardContentValues(List<ContentValues> cardContentValues, final Context context) {
        int result;
        try {
            final ContentValues[] cardsArray = cardContentValues.toArray(new ContentValues[cardContentValues.size()]);
            result = executeSqlTransaction(context, new SqlTransactionCommand<Integer>() {
                @Override
                public Integer execute(
                        SQLiteDatabase database,
                        final List<ContentValues> updatedCards,
                        final Set<String> updatedGroups) {
                    providerDaoFacade.setOverrideManager(remoteConfigPolicy.get().getOverrideManager());
                    // Unlike insert and bulkInsert, these cards are added with the flag set to
                    // true.
                    return providerDaoFacade.addCards(database, cardsArray, updatedCards, updatedGroups, true, "Insert");
                }
            });
        } catch (Exception e) {
            handleCardDbRebuildWorthyException(context, e);
            throw  new IllegalStateException(getExceptionInfo(e));
        }
        return result;
    }

    Map<String, ContentValues> getExistingCards(String[] targets) throws Exception {
        Map<String, ContentValues> existingCards = new HashMap<>();

        try (Cursor cursor = providerDaoFacade.queryAllCardsForTargets(
                cardsDbOpener.getReadableDatabase(), targets)) {

            // A null cursor simply gives an empty map.
            while (cursor != null && cursor.moveToNext()) {
                ContentValues contentValues = CardContentValueUtils.toCardContentValues(cursor);
                String producerId = contentValues.getAsString("producer_id");
                String cardId = CardContentValueUtils.getFilteredCardId(contentValues);
                existingCards.put(String.format("%s-%s", cardId, producerId), contentValues);
            }

            return existingCards;
        }
    }

    @Override
    public int deleteAllForProducer(final String producerId) throws Exception {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Deleting all local cards with producerId " + producerId);
        }

        Context context = getContext();

        int result;
        try {
            result = executeSqlTransaction(context, new SqlTransactionCommand<Integer>() {
                @Override
                public Integer execute(SQLiteDatabase database,
                                       final List<ContentValues> updatedCards,
                                       final Set<String> updatedGroups) {
                    UriHelper.Query query = UriHelper.Query.fromUri(UriHelper.createUriForProducer(producerId), true);
                    return providerDaoFacade.deleteCards(database, query.selection, query.selectionArgs,
                            updatedCards, updatedGroups);
                }
            });
        } catch (Exception e) {
            handleCardDbRebuildWorthyException(context, e);
            throw new IllegalStateException(getExceptionInfo(e));
        }
        return result;
    }

    @Override
    public int deleteAllFromTarget(final String producerId, final String target) throws Exception {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, String.format("Deleting all local cards with producerId %s and target %s", producerId, target));
        }

        Context context = getContext();

        int result;
        try {
            result = executeSqlTransaction(context, new SqlTransactionCommand<Integer>() {
                @Override
                public Integer execute(SQLiteDatabase database,
                                       final List<ContentValues> updatedCards,
                                       final Set<String> updatedGroups) {
                    UriHelper.Query query = UriHelper.Query.fromUri(UriHelper.createCdaBuilder()
                            .withProducerId(producerId)
                            .withTarget(target)
                            .build(), true);
                    return providerDaoFacade.deleteCards(database, query.selection, query.selectionArgs,
                            updatedCards, updatedGroups);
                }
            });
        } catch (Exception e) {
            handleCardDbRebuildWorthyException(context, e);
            throw new IllegalStateException(getExceptionInfo(e));
        }
        return result;
    }

    @Override
    public int deleteCard(final String producerId, final String cardId) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, String.format("Deleting local card with producerId %s and cardId %s", producerId, cardId));
        }

        final Context context = getContext();

        int result;
        try {
            result = executeSqlTransaction(context, new SqlTransactionCommand<Integer>() {
                @Override
                public Integer execute(SQLiteDatabase database,
                                       final List<ContentValues> updatedCards,
                                       final Set<String> updatedGroups) {
                    UriHelper.Query query = UriHelper.Query.fromUri(UriHelper.createUriForCard(producerId, cardId), true);
                    return providerDaoFacade.deleteCards(database, query.selection, query.selectionArgs,
                            updatedCards, updatedGroups);
                }
            });
        } catch (Exception e) {
            handleCardDbRebuildWorthyException(context, e);
            throw new IllegalStateException(getExceptionInfo(e));
        }
        return result;
    }

    @Override
    public String getType(Uri uri) {
        // Standard interface member, not implemented.
        return null;
    }

    /**
     * The database is only rebuilt when the exception is of a rebuild-worthy kind and the database
     * file was actually deleted. Every other exception is left to the caller.
     */
    private void handleCardDbRebuildWorthyException(Context context, Exception e) {
        if (RebuildingDatabaseOpenHelper.isDbRebuildWorthyException(e) && cardsDbOpener.deleteDatabaseFile()) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Exception thrown during db operation, rebuilding database.");
            }
            // We need to ensure that we mark the packages not synced so we will broadcast all
            // producers but we must call synchronize first so we create the database in case
            // a producer talks to us mid rebuild, thus creating a race between the producer creating
            // the database and this thread creating it.
            synchronizer.markPackagesUnsynced();
            // We don't care about the result, we just need to create the database.
            synchronizer.syncPackagesIfNeeded();
            // All producers are asked to refresh so the rebuilt, empty database gets filled again.
            synchronizer.refreshAllIfNeeded();
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "notifyAllCardsUpdated - rebuild DB on exception");
            }
            // Observers of the root URI are told that everything may have changed.
            notifyAllCardsUpdated(context);
        }
    }

    /**
     * Sets the test card producerId override.
     *
     * Pass null to clear it and delete all cards associated with the previous override
     * producerId.
     *
     * @param producerId the override producerId, or null to clear it.
     */
    public void setTestCardProducerIdOverride(final String producerId) throws Exception {

        // Clearing the override first deletes all cards stored under the previous override
        // producer id.
        if (producerId == null) {
            String oldProducerId = providerDaoFacade.getTestCardProducerIdOverride();
            if (oldProducerId != null) {
                deleteAllForProducer(oldProducerId);
            }
        }

        providerDaoFacade.setTestCardProducerIdOverride(producerId);
    }

    /**
     * Card provider is in the business of decomposing many batch operations into as few
     * SQL operations as possible.
     */
    private class DecomposeHelper {
        private boolean decomposed = false;
        private int numDeletes = 0;

        private DecomposeHelper() {
        }

        private ContentProviderResult[] applyBatch(
                final ArrayList<ContentProviderOperation> operations,
                final SQLiteDatabase db) throws OperationApplicationException {
            final ArrayList<ContentProviderOperation> decomposedOperations
                    = decomposeBatchOperations(db, operations);
            // The base applyBatch calls this provider's own insert and delete for each operation.
            // They run while APPLY_BATCH is true, so their sync work and change notifications are
            // deferred to the enclosing applyBatch.
            final ContentProviderResult[] decomposedOperationsResults
                    = CardProvider.super.applyBatch(decomposedOperations);
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, String.format("We have %s results from decomposedOperations.", decomposedOperationsResults.length));
            }
            // Without decomposition, the results already line up one to one with the original
            // operations.
            if (!decomposed) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Decomposition not applied");
                }
                return decomposedOperationsResults;
            } else {
                ContentProviderResult[] composedResults = composeResults(operations,
                        decomposedOperations, decomposedOperationsResults);
                // The decomposed sized should be equal to original result size.
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, String.format("After composition, we have %s results", composedResults.length));
                }
                return composedResults;
            }
        }

        /**
         * Compose a list of results from operations from the decomposed operations and their
         * results.
         */
        private ContentProviderResult[] composeResults(
                final ArrayList<ContentProviderOperation> originalOperations,
                final ArrayList<ContentProviderOperation> decomposedOperations,
                final ContentProviderResult[] decomposedOperationsResults) {
            int originalOpsSize = originalOperations.size();
            int decomposedOpsSize = decomposedOperations.size();
            ContentProviderResult[] composedResults = new ContentProviderResult[originalOpsSize];
            if (originalOpsSize == 0) {
                return composedResults;
            }

            OperationTyper operationTyper = OperationTyper.getOperationTyper();
            // "Delete" part of the decomposed ops will always be put at front.
            // So the first result is the "Delete" result of the batch.
            composedResults[0] = new ContentProviderResult(numDeletes);

            // "Insert/Update" part of the decomposed ops will always be put at last.
            // We will go through them and store the inserted/updated cards' result.
            Map<CardKey, ContentProviderResult> insertedResults = new HashMap<>();
            // The results at indexes below numDeletes belong to the per-card deletes. Only the
            // tail from numDeletes onward holds insert results.
            for (int i = numDeletes; i < decomposedOpsSize; i++) {
                ContentProviderOperation decomposedOp = decomposedOperations.get(i);
                if (operationTyper.isInsert(decomposedOp)) {
                    insertedResults.put(
                            CardKey.of(decomposedOp.resolveValueBackReferences(NO_BACK_REFS, 0)),
                            decomposedOperationsResults[i]);
                } else {
                    // Should not happen.
                    // We didn't squash decomposed ops with updates yet.
                    Log.wtf(TAG, String.format(
                            "Decomposed ops shall be deletes followed by inserts, "
                                    + "while the %sth op is %s", i, decomposedOp.toString()));
                }
            }

            // Starts at 1 because original operation 0 is the leading delete, whose result was set
            // above.
            for (int i = 1; i < originalOpsSize; i++) {
                // decomposeBatchOperations will only decompose the batch when all the ops in the
                // batch are either delete or insert. So we only care about the inserts here.
                ContentProviderOperation originalOp = originalOperations.get(i);
                if (operationTyper.isInsert(originalOp)) {
                    // Don't forget to get back refs from the original insert operation.
                    CardKey card = CardKey.of(originalOp.resolveValueBackReferences(NO_BACK_REFS, 0));
                    if (insertedResults.containsKey(card)) {
                        composedResults[i] = insertedResults.get(card);
                    } else {
                        Log.wtf(TAG, String.format("%sth op in original ops did not insert %s "
                                + "successfully", i, card.toString()));
                    }
                } else {
                    Log.wtf(TAG, String.format("Decomposition shall not happen when %sth op is "
                            + "not insert: %s", i, originalOp.toString()));
                }
            }
            return composedResults;
        }

        /**
         * Decompose deleteAll-then-many-inserts transaction into fewer SQL operations
         *
         * <p>Cards that are deleted by the leading delete and inserted again by the batch
         * are not deleted; only the remaining cards are deleted.</p>
         */
        private ArrayList<ContentProviderOperation> decomposeBatchOperations(
                final SQLiteDatabase db, final ArrayList<ContentProviderOperation> operations) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "decomposeBatchOperations(" + operations.size() + " ops)");
            }

            final Set<CardKey> unshipped = new HashSet<>();
            final Map<CardKey, ContentProviderOperation> inserts =
                    new HashMap<>(operations.size());
            boolean changed = false;
            int deleteCount = 0;

            final OperationTyper opTyper = OperationTyper.getOperationTyper();
            boolean deleteAll = !operations.isEmpty() &&
                    opTyper.isDelete(operations.get(0)) &&
                    new UriHelper.ParsedUri(operations.get(0).getUri()).getCardId() == null;
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, " - replaceAll " + (deleteAll ? "" : "not ") + "detected");
            }

            // For the leading delete op, collect the matching cards. Each insert op removes
            // its card from that set. The remaining set is what actually needs to be deleted.
            for (int opCount = 0, opsSize = operations.size(); opCount < opsSize; ++opCount) {
                ContentProviderOperation op = operations.get(opCount);
                if (opTyper.isDelete(op)) {
                    // We expect the deletion to always be the first operation
                    if (opCount != 0) {
                        if (FireLog.isLoggable(TAG, Log.INFO)) {
                            FireLog.i(TAG, String.format("%sth op as delete is not supported for decomposition", opCount));
                        }
                        return operations;
                    }
                    ++deleteCount;
                    final UriHelper.Query query = UriHelper.Query.fromUri(op.getUri(), true);
                    final Cursor cursor = providerDaoFacade.queryCards(db,
                            CardKey.QUERY_PROJECTION, query.selection, query.selectionArgs, null);
                    try {
                        // Decomposition is abandoned when more than 256 cards would be deleted,
                        // because each one becomes a separate delete operation.
                        if (unshipped.size() + cursor.getCount() > 256) {
                            if (FireLog.isLoggable(TAG, Log.INFO)) {
                                FireLog.i(TAG, " - too many deletions");
                            }
                            return operations;
                        }
                        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                            unshipped.add(CardKey.of(cursor));
                        }
                    } finally {
                        cursor.close();
                    }
                } else if (opTyper.isInsert(op)) {
                    // Don't forget to get back refs from the original insert operation.
                    CardKey card = CardKey.of(op.resolveValueBackReferences(NO_BACK_REFS, 0));
                    // The batch only counts as changed when an insert re-adds a card that the
                    // leading delete would have removed. Without such a card, the original
                    // operations are applied as they are.
                    changed |= unshipped.remove(card);
                    // Keyed by card, so a later insert of the same card in the batch replaces the
                    // earlier operation and only one insert runs for that card.
                    inserts.put(card, op);
                } else {
                    // Only deletes and inserts can be decomposed. Any other operation type leaves
                    // the batch unchanged.
                    RuntimeUtils.warnOrDie(TAG, "Unexpected batch operation: " + op);
                    return operations;
                }
            }

            // Cards still in this set were matched by the leading delete and never re-inserted by
            // the batch, so they are the only ones that really need deleting. numDeletes also
            // marks where the inserts start in the decomposed list.
            numDeletes = unshipped.size();
            int deleteDecomposedSize = numDeletes;
            int unshippedSize = deleteDecomposedSize;
            int insertDecomposedSize = inserts.size();
            if (!changed) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, String.format(
                            " - batch decomposition revealed no unnecessary deletes (%s deletes affecting %s cards)",
                            deleteCount, unshippedSize));
                }
                return operations;
            }

            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, " - decomposed into " + deleteDecomposedSize + " delete(s) and " + insertDecomposedSize + " insertion(s)/update(s)");
            }

            final ArrayList<ContentProviderOperation> results =
                    new ArrayList<>(deleteDecomposedSize + insertDecomposedSize);

            // Deletes go in first, one per card, and the inserts follow. composeResults depends on
            // this order.
            for (CardKey card : unshipped) {
                results.add(
                        ContentProviderOperation.newDelete(UriHelper.createUriForCard(card.producerId, card.cardId)).build()
                );
            }

            // The inserts follow the map's iteration order, not the batch order. composeResults
            // therefore matches their results back to the original operations by CardKey, not by
            // position.
            results.addAll(inserts.values());

            decomposed = true;
            return results;
        }
    }

    /**
     * A convenience class to delay the creation of an object until necessary
     * @param <T>
     */
    abstract static class LazyRef<T> {
        /**
         * String literals are interned, so every LazyRef instance locks on this same object.
         */
        final Object lock = "lazyLock";
        T ref = null;

        /**
         * Retrieves the object. If it hasn't been constructed yet,
         * it gets instantiated (in a thread safe fashion).
         * @return the object
         */
         T get() {
            // Checked again inside the lock, so concurrent callers build the object only once.
            if(ref == null) {
                synchronized (lock) {
                    if (ref == null) {
                        ref = create();
                    }
                }
            }
            return ref;
        }

        /**
         * Constructs the object.
         * @return the object
         */
        abstract T create();
    }

    /**
     * The command runs inside a transaction that executeSqlTransaction holds under the class lock.
     * It must report every changed card and group so that observers are notified after the commit.
     */
    private interface SqlTransactionCommand<T> {
        /**
         * Executes an SQL statement in its transaction. Must not add any
         * changes to the database after it exits, because the transaction is
         * about to commit at that point.
         *
         * @param database      Accessible locked database passed to the function.
         * @param updatedCards A list of updated card ContentValues to be notified after commit.
         *                     Must be populated within this method.
         * @param updatedGroups A list of affected group ids. Must be populated within this method.
         * @return optional value
         */
        T execute(SQLiteDatabase database, List<ContentValues> updatedCards, Set<String> updatedGroups);
    }
}
