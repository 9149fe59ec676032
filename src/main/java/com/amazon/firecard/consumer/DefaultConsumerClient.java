package com.amazon.firecard.consumer;

import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.os.RemoteException;
import android.util.Log;

import com.amazon.firecard.Card;
import com.amazon.firecard.CardValidationException;
import com.amazon.firecard.template.utils.ProcessingException;
import com.amazon.firecard.ValidationUtils;
import com.amazon.firecard.cda.contract.CardContentValueUtils;
import com.amazon.firecard.cda.contract.UriHelper;
import com.amazon.firecard.consumer.util.TimeProvider;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * Default implementation of the consumer API. This class interacts with the FireCard platform utilities if available
 * on the current device. If the platform utilities are not available, all operations become no-ops that do nothing.
 */
class DefaultConsumerClient extends CardConsumerClient {

    /** Logging tag. */
    private static final String TAG = FireLog.getTag(DefaultConsumerClient.class);

    /** {@link Uri} for invoking operations on the CDA. **/
    private static final Uri CDA_URI = new Uri.Builder()
            .scheme(ContentResolver.SCHEME_CONTENT)
            .authority("com.amazon.firecard.deviceagent.provider")
            .build();

    /** Name of the worker thread. **/
    private static final String WORKER_NAME = TAG + ".Worker";
    /** Number of calls made to getCards. **/
    private static volatile int getCardsCounter = 0;

    /** Handler of the background worker thread. **/
    private Handler worker;
    /** Operations on the CDA content provider; null until first needed or after release. **/
    private ContentProviderOperations cdaClient;
    /** Guards {@link #cdaClient} across the caller and worker threads. **/
    private final Object cdaLock = new Object();

    /** Application context for calling into the CDA. **/
    private final Context context;

    /** Observer for CDA content changes. **/
    private ContentObserver providerObserver;

    /**
     * Runnable invoked when the next {@link Card} expires. Resets the next expiry time and notifies listeners to
     * refresh.
     */
    final Runnable cardExpiryCallback = () -> {
        // Reset to Long.MAX_VALUE so that the next batch of parsed cards counts as a change and
        // schedules a fresh callback. The refresh makes listeners re-query, which recomputes the
        // expiry.
        nextCardExpiry = Long.MAX_VALUE;
        this.eventHandler.handleCardsRefreshed();
    };

    /** Content expiration time of the next card to expire. **/
    private long nextCardExpiry = Long.MAX_VALUE;

    /** True if {@link #init()} has been completed. **/
    private volatile boolean initialized = false;

    /** Handler for change events. **/
    private final ConsumerEventHandler eventHandler = new ConsumerEventHandler();

    /** True if the client is local. **/
    private final boolean isLocal;

    /**
     * Creates a consumer client.
     *
     * @param context Context whose application context provides access to the CDA.
     */
    DefaultConsumerClient(Context context) {
        this(context, false);
    }

    /**
     * Creates a consumer client.
     *
     * @param context Context whose application context provides access to the CDA.
     * @param isLocal True if the CDA provider runs in this process.
     */
    DefaultConsumerClient(Context context, boolean isLocal) {
        // The application context is kept so the client does not retain a shorter-lived context
        // such as an Activity.
        this.context = context.getApplicationContext();
        this.isLocal = isLocal;
    }

    /**
     * Initializes the consumer, allowing it to begin processing requests.
     */
    void init() {
        init(createWorker());
    }

    /**
     * Initializes the consumer, allowing it to begin processing requests.
     *
     * @param worker The worker that handles background processing.
     */
    void init(Handler worker) {
        this.worker = worker;
        // The flag is volatile and written after the worker field. A thread that sees initialized
        // as true also sees the worker that was assigned.
        initialized = true;
    }

    /**
     * Asserts that the client is initialized.
     */
    void assertInitialized() {
        if (!initialized) {
            throw new AssertionError("Client not initialized. Did you forget to call init()?");
        }
    }

    /**
     * Creates and starts a worker.
     */
    private Handler createWorker() {
        // The worker runs at background priority, so queries and expiry handling do not compete
        // with the UI thread.
        HandlerThread handlerThread = new HandlerThread(WORKER_NAME, Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        return new Handler(handlerThread.getLooper());
    }

    @Override
    public void getCards(String targetId, GetCardsCallback callback) throws CardValidationException {
        ValidationUtils.checkNotNull(targetId, "targetId");
        // The target id is checked for null before the URI is built from it.
        final Uri uri = UriHelper.createUriForTarget(targetId);
        getCards(uri, callback);
    }

    @Override
    public void getCards(Uri uri, GetCardsCallback callback) throws CardValidationException {
        getCards(uri, null, null, null, callback);
    }

    @Override
    public void getCards(String selection, String[] selectionArgs, String sortOrder,
            GetCardsCallback callback) throws CardValidationException {
        // Selection-based queries always run against the root CDA URI.
        getCards(CDA_URI, selection, selectionArgs, sortOrder, callback);
    }

    /**
     * Sends producer refresh notification to the corresponding producer.
     *
     * Please be aware that this is a BLOCKING call and the result is not guaranteed.
     *
     * @param producerId Producer identifier.
     * @return True if the request to refresh the producer was successfully submitted, false otherwise.
     *
     * @throws CardValidationException if the producerId is empty
     */
    @Override
    public boolean sendProducerRefresh(String producerId) throws CardValidationException {
        return sendProducerRefresh(producerId, false /* forceRefresh */);
    }

    /**
     * {@inheritDoc}
     *
     * Please be aware that this is a BLOCKING call and the result is not guaranteed.
     *
     * @param producerId Producer identifier.
     * @return True if the request was successfully submitted, false otherwise.
     *
     * @throws CardValidationException if the producerId is empty
     */
    @Override
    public boolean sendProducerForceRefresh(String producerId) throws CardValidationException {
        return sendProducerRefresh(producerId, true /* forceRefresh */);
    }

    /**
     * Sends producer refresh notifications to the corresponding producer.
     *
     * Please be aware that this is a BLOCKING call and the result is not guaranteed.
     *
     * @param producerId Producer identifier.
     * @param forceRefresh Indicates whether refresh should be forced
     * @return True if the request was successfully submitted, false otherwise.
     *
     * @throws CardValidationException if the producerId is empty
     */
    private boolean sendProducerRefresh(String producerId, boolean forceRefresh) throws CardValidationException {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "sendProducerRefresh: " + producerId + ", force: " + forceRefresh);
        }

        // Validation happens before the initialization check, so an empty id throws
        // CardValidationException even on an uninitialized client.
        ValidationUtils.checkNotEmpty(producerId, "producerId");
        assertInitialized();
        try {
            Bundle params = new Bundle();
            params.putBoolean("com.amazon.firecard.extra.PRODUCER_FORCE_REFRESH", forceRefresh);
            Bundle result = call("sendProducerRefresh", producerId, params);
            // A null result also comes from the no-op operations used when the provider cannot be
            // found.
            if (result == null) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Null result");
                }
                return false;
            }

            ArrayList<String> refreshedProducers = result.getStringArrayList("refreshedProducers");
            if (refreshedProducers == null) {
                return false;
            } else {
                // Returns true only if the CDA reports this exact producer among those refreshed.
                return refreshedProducers.contains(producerId);
            }
        } catch (RemoteException e) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Failed to send refresh", e);
            }
            return false;
        } finally {
            scheduleRelease();
        }
    }

    /**
     * Gets Cards from the CDA based on the information provided in the query parameters.
     *
     * @param uri {@link Uri} to filter Cards to query.
     * @param selection An SQL WHERE clause excluding the WHERE itself.
     * @param selectionArgs An array of string values to substitute '?' symbols in selection.
     * @param sortOrder An SQL ORDER BY clause excluding the ORDER BY itself.
     * @param callback Callback to invoke with results.
     */
    private void getCards(
            final Uri uri, final String selection, final String[] selectionArgs, final String sortOrder,
            final GetCardsCallback callback) throws CardValidationException {
        // Sequence number of this request, for logging.
        final int requestId = getCardsCounter++;
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "getCards #" + requestId);
        }

        ValidationUtils.checkNotNull(callback, "callback");
        assertInitialized();

        // This must run before the release is cancelled and the query is posted. If the worker
        // thread died, a new handler replaces it, and callbacks already posted to the old handler
        // are not moved over.
        ensureWorker();
        /** Cancel a pending release if the app starts querying again. **/
        worker.removeCallbacks(cdaRelease);

        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "Running query on worker thread");
        }

        // The query and the callback both run on the worker thread. The callback is invoked only
        // when a cursor comes back. A null cursor, which includes an invalid URI or a missing
        // provider, or a query exception, produces no callback at all.
        worker.post(() -> {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Querying CDA: uri=" + new UriHelper.ParsedUri(uri)
                        + ", selection=" + selection
                        + ", selectionArgs=" + RuntimeUtils.obscure(selectionArgs)
                        + ", orderBy=" + sortOrder);
            }

            // The cursor is closed when this block exits, after the callback returns. Callbacks
            // receive parsed Cards and never the cursor itself.
            try (Cursor cursor = query(uri, selection, selectionArgs, sortOrder)) {
                if (cursor == null) {
                    if (FireLog.isLoggable(TAG, Log.INFO)) {
                        FireLog.i(TAG, "Null results for #" + requestId);
                    }
                } else {
                    int count = cursor.getCount();
                    if (FireLog.isLoggable(TAG, Log.INFO)) {
                        FireLog.i(TAG, count + " results for #" + requestId);
                    }
                    // An empty cursor is answered with an empty list without parsing any rows.
                    if (count == 0) {
                        callback.onCardsReceived(Collections.<Card>emptyList());
                    } else {
                        callback.onCardsReceived(createCardsAndEvaluateExpiry(cursor));
                    }
                }
            } catch (RemoteException | SQLiteException e) {
                if (FireLog.isLoggable(TAG, Log.ERROR)) {
                    FireLog.e(TAG, "Failed to get Cards (uri=" + uri
                            + ", selection=" + selection
                            + ", selectionArgs=" + Arrays.toString(selectionArgs)
                            + ", orderBy=" + sortOrder + ").", e);
                }
                // Only a SQLiteException carrying the INTEGER-as-blob message triggers a producer
                // refresh. A RemoteException is only logged.
                handleIntegerBlobDataTypeMismatchException(e, uri);
            } finally {
                // Runs on success and on failure alike, so every query, failed or not, restarts
                // the release timer.
                scheduleRelease();
            }
        });
    }

    /**
     * Checks the status of the worker thread.
     *
     * @return True if worker thread is alive; false if terminated or otherwise unusable.
     */
    private boolean isWorkerAlive() {
        Looper looper = worker.getLooper();
        if (looper == null) {
            if (FireLog.isLoggable(TAG, Log.WARN)) {
                FireLog.w(TAG, "Null Looper");
            }
            return false;
        }

        Thread thread = looper.getThread();
        if (thread == null) {
            if (FireLog.isLoggable(TAG, Log.WARN)) {
                FireLog.w(TAG, "Null thread");
            }
            return false;
        }

        if (!thread.isAlive()) {
            if (FireLog.isLoggable(TAG, Log.WARN)) {
                FireLog.w(TAG, "Dead thread");
            }
            return false;
        }

        // An interrupted worker thread counts as unusable, just like a dead one, and is replaced.
        if (thread.isInterrupted()) {
            if (FireLog.isLoggable(TAG, Log.WARN)) {
                FireLog.w(TAG, "Interrupted thread");
            }
            return false;
        }

        return true;
    }

    /**
     * Dispatches card added, deleted or refreshed events to the {@link ConsumerEventHandler} in response to a
     * provider update.
     *
     * @param uri The URI of the updated card.
     */
    void handleChange(final Uri uri) {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "ConsumerClient onChange uri:" + Objects.toString(uri));
        }

        final List<String> pathSegments = uri.getPathSegments();
        // A change on the root URI, with no path segments, is treated as a full refresh without
        // querying.
        if (pathSegments == null || pathSegments.isEmpty()) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "handle cards refreshed event");
            }
            eventHandler.handleCardsRefreshed();
            return;
        }

        final UriHelper.ParsedUri parsedUri = new UriHelper.ParsedUri(uri);

        try (Cursor cursor = query(uri)) {
            // Rows returned for the changed URI mean cards were added. No rows on a four-segment
            // URI, which names a single card, means that card was deleted. Any other empty result
            // is only logged.
            if (cursor != null && cursor.getCount() > 0) {
                // List of card returned, so card was inserted
                final List<Card> cards = createCardsAndEvaluateExpiry(cursor);
                if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                    FireLog.d(TAG, String.format("handle cards added event, %d cards added", cards.size()));
                }
                eventHandler.handleCardsAdded(cards, parsedUri.getBatchId(), parsedUri.endsBatch());
            } else if (pathSegments.size() == 4) {
                // No cards returned, but the uri names a single card, so the card was deleted.
                if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                    FireLog.d(TAG, "handle cards deleted event for cardId: " + parsedUri.getCardId()
                            + ", producerId: " + parsedUri.getProducerId());
                }
                eventHandler.handleCardsDeleted(parsedUri.getProducerId(), parsedUri.getCardId(),
                        parsedUri.getBatchId(), parsedUri.endsBatch());
            } else {
                if (FireLog.isLoggable(TAG, Log.ERROR)) {
                    FireLog.e(TAG, "Unknown uri " + uri);
                }
            }
        } catch (RemoteException | SQLiteException e) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Failed to get Cards in response to change for " + Objects.toString(uri), e);
            }
            handleIntegerBlobDataTypeMismatchException(e, uri);
        } finally {
            scheduleRelease();
        }
    }

    /**
     * Creates a {@link List} of {@link Card}s and evaluates the next expiry time.
     *
     * @param cursor The {@link Cursor} from which values are populated.
     * @return A {@link List} of {@link Card}s contained in the {@link Cursor}.
     */
    List<Card> createCardsAndEvaluateExpiry(final Cursor cursor) {
        // The initial capacity is the row count. The list can still end up shorter, because rows
        // that fail to parse are skipped.
        final List<Card> cards = new ArrayList<>(cursor.getCount());
        // Remember the earliest expiry from before this batch. Math.min below can only lower
        // nextCardExpiry, so a change means this batch holds a card that expires sooner than the
        // one already scheduled.
        long oldestNextCardExpiry = nextCardExpiry;
        // Fetch all cards and evaluate expiry time.
        while (cursor.moveToNext()) {
            try {
                final Card card = CardContentValueUtils.toCard(cursor);
                final Date cardExpiry = card.getExpiry();
                if (cardExpiry != null) {
                    // Cards without an expiry never affect the scheduled callback.
                    nextCardExpiry = Math.min(nextCardExpiry, cardExpiry.getTime());
                }
                cards.add(card);
            } catch (CardValidationException | IOException | ProcessingException e) {
                // A row that fails to convert is skipped. Whether this only warns or throws is
                // decided by warnOrDie.
                RuntimeUtils.warnOrDie(TAG, "Unable to create card from cursor", e);
            }
        }

        // When no card has an expiry, the value stays Long.MAX_VALUE and never passes this test.
        // If now is 1000 and the earliest expiry is 900, the callback is posted at once; any
        // delayed copy is removed first so it fires only once.
        if (nextCardExpiry <= TimeProvider.getCurrentTimeMillis()) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Found a card that has already expired, delete from CDA now");
            }

            // We have a card that has already expired, handle it now.
            worker.removeCallbacks(cardExpiryCallback);
            worker.post(cardExpiryCallback);
        } else if (oldestNextCardExpiry != nextCardExpiry) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Next card expiry set to: " + new Date(nextCardExpiry));
            }

            // We have a new first-card-expire, handle it when the time comes.
            worker.removeCallbacks(cardExpiryCallback);
            // The delay runs from now to the earliest expiry. For example, an expiry of 61000 with
            // now at 1000 gives 60000 ms. If the earliest expiry did not change, the callback
            // already pending is left alone.
            worker.postDelayed(cardExpiryCallback, nextCardExpiry - TimeProvider.getCurrentTimeMillis());
        }
        return cards;
    }

    /**
     * Basic query on the CDA, returning all columns from all cards the consumer has access to.
     *
     * @param uri The URI to query.
     *
     * @return A {@link Cursor} containing the query results, or null if no results.
     * @throws RemoteException if anything goes wrong in the remote service during the query.
     * @throws SQLiteException if an invalid column type is used.
     */
    private Cursor query(final Uri uri) throws RemoteException {
        return query(uri, null, null, null);
    }

    /**
     * Selection and sort order based query on the CDA, returning all columns from all cards the consumer has access to.
     *
     * @param uri The URI to query.
     * @param selection An SQL WHERE clause excluding the WHERE itself.
     * @param selectionArgs An array of string values to substitute '?' symbols in selection.
     * @param sortOrder An SQL ORDER BY clause excluding the ORDER BY itself.
     *
     * @return A {@link Cursor} containing the query results, or null if no results.
     * @throws RemoteException if anything goes wrong in the remote service during the query.
     * @throws SQLiteException if an invalid column type is used.
     */
    private Cursor query(final Uri uri, final String selection, final String[] selectionArgs, final String sortOrder)
            throws RemoteException {
        return query(uri, null, selection, selectionArgs, sortOrder);
    }

    /**
     * Dispatches a query to the CDA.
     *
     * @param uri The URI to query.
     * @param projection A list of which columns to return. Passing null will return all columns,
     *                    which is discouraged to prevent reading data from storage that isn't going
     *                    to be used.
     * @param selection An SQL WHERE clause excluding the WHERE itself.
     * @param selectionArgs An array of string values to substitute '?' symbols in selection.
     * @param sortOrder An SQL ORDER BY clause excluding the ORDER BY itself.
     *
     * @return A {@link Cursor} containing the query results, or null if the uri is not a valid CDA uri or there are
     *         no results.
     * @throws RemoteException if anything goes wrong in the remote service during the query.
     * @throws SQLiteException if an invalid column type is used.
     */
    private Cursor query(
            final Uri uri, final String[] projection, final String selection, final String[] selectionArgs,
            final String sortOrder) throws RemoteException {
        // A URI that fails CDA validation yields null without touching the provider, so nothing is
        // acquired.
        if (!UriHelper.validateCdaUri(context, uri)) {
            return null;
        }
        synchronized (cdaLock) {
            return cdaClient().query(uri, projection, selection, selectionArgs, sortOrder);
        }
    }

    /**
     * Invokes a provider method on the CDA.
     *
     * @param method The provider method to call.
     * @param arg The argument for the method.
     * @param params The input data needed by the method.
     *
     * @return The response data, which is null if the CDA can't be reached.
     */
    private Bundle call(final String method, final String arg, final Bundle params) throws RemoteException {
        synchronized (cdaLock) {
            return cdaClient().call(method, arg, params);
        }
    }

    /**
     * Initializes and returns a connection to the CDA.
     *
     * @return An initialized connection to the CDA, or no-op operations if the provider cannot be found.
     */
    private ContentProviderOperations cdaClient() {
        // The client is acquired lazily and cached until cdaRelease clears it. When the provider
        // is missing, a new no-op instance is returned and not cached, so every later call tries
        // to acquire it again.
        if (cdaClient == null) {
            ContentProviderClient client = context.getContentResolver()
                    .acquireUnstableContentProviderClient("com.amazon.firecard.deviceagent.provider");
            if (client == null) {
                RuntimeUtils.warnOrDie(TAG, "Cannot find client for com.amazon.firecard.deviceagent.provider");
                return new NoOpContentProviderOperations();
            }

            final RemoteContentProviderOperations remote = new RemoteContentProviderOperations(client);

            if (isLocal) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Looking for local ContentProvider...");
                }

                // This returns null when the provider does not live in this process. In that case
                // the remote client is used instead.
                ContentProvider provider = client.getLocalContentProvider();
                if (provider == null) {
                    RuntimeUtils.warnOrDie(TAG, "Client is local but provider is not");
                    cdaClient = remote;
                } else {
                    // The local operations still hold the remote client, so releasing them closes
                    // the acquired ContentProviderClient.
                    cdaClient = new LocalContentProviderOperations(provider, remote);
                }
            } else {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Using non-local ContentProvider");
                }
                cdaClient = remote;
            }
        }
        return cdaClient;
    }

    /** Sets a timer to release the CDA after all current queries are complete. **/
    private void scheduleRelease() {
        ensureWorker();
        worker.removeCallbacks(cdaRelease);
        // The release is debounced by 500 ms. Each query removes and re-posts it, so the CDA
        // client is released 500 ms after the last query finishes, not after the first.
        worker.postDelayed(cdaRelease, 500L);
    }

    /**
     * Ensure worker is alive.
     */
    private void ensureWorker() {
        if (!isWorkerAlive()) {
            // worker is dead, recreate
            RuntimeUtils.warnOrDie(TAG, "Worker is dead.");
            // The new worker is what the rest of this client uses from now on, including the
            // observer only if it is registered again.
            worker = createWorker();
        }
    }

    /** Releases the client reference to the CDA. **/
    private final Runnable cdaRelease = new Runnable() {
        @Override
        public void run() {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "Releasing CDA client");
            }
            synchronized (cdaLock) {
                if (cdaClient != null) {
                    cdaClient.release();
                    cdaClient = null;
                }
            }
        }
    };

    @Override
    public void addEventListener(final String type, final ConsumerEventListener listener)
            throws CardValidationException {
        assertInitialized();
        boolean hadListeners = eventHandler.hasListeners();
        // Register the observer only when the listener count goes from zero to one. A rejected add
        // leaves the registration unchanged.
        if (eventHandler.addEventListener(type, listener) && !hadListeners) {
            registerIfNeeded();
        }
    }

    /**
     * If there is not currently an observer registered, registers one.
     */
    private synchronized void registerIfNeeded() {
        // Synchronized so that concurrent adds and removes cannot register the observer twice or
        // clear it during registration.
        if (!observerRegistered) {
            // The observer is bound to the worker handler, so handleChange runs on the worker
            // thread. It is then serialized with queries, expiry callbacks and release.
            providerObserver = new ContentObserver(worker) {
                @Override
                public void onChange(boolean selfChange, Uri uri) {
                    // Only URIs that pass CDA validation reach handleChange; anything else is
                    // logged and ignored.
                    if (UriHelper.validateCdaUri(context, uri, "selfChange: " + selfChange)) {
                        handleChange(uri);
                    } else {
                        if (FireLog.isLoggable(TAG, Log.INFO)) {
                            FireLog.i(TAG, "uri validation failed");
                        }
                    }
                }
            };

            context.getContentResolver()
                    .registerContentObserver(CDA_URI, /* notifyForDescendants= */ true, providerObserver);
            observerRegistered = true;
        }
    }

    /** True iff a ContentObserver has been registered. */
    private boolean observerRegistered = false;

    @Override
    public void removeEventListener(String type, ConsumerEventListener listener) throws CardValidationException {
        assertInitialized();
        // Unregister only when a successful removal leaves no listeners.
        if (eventHandler.removeEventListener(type, listener) && !eventHandler.hasListeners()) {
            unregisterIfNeeded();
        }
    }

    /**
     * If there is currently an observer registered, unregisters it.
     */
    private synchronized void unregisterIfNeeded() {
        if (observerRegistered) {
            context.getContentResolver().unregisterContentObserver(providerObserver);
            providerObserver = null;
            observerRegistered = false;
        }
    }

    /**
     * Handles a {@link SQLiteException} caused by reading INTEGER data as a blob by requesting a producer refresh.
     */
    private void handleIntegerBlobDataTypeMismatchException(Exception e, Uri uri) {
        if (!isIntegerBlobDataTypeMismatchException(e)) {
            return;
        }
        try {
            Log.wtf(TAG, String.format(
                    "Encountered INTEGER, BLOB data type mismatch exception, uri = %s", uri), e);
            final String producerId = new UriHelper.ParsedUri(uri).getProducerId();
            // This is a blocking call into the CDA on the worker thread. A RemoteException is
            // caught inside and turns into a false return. An empty producer id raises
            // CardValidationException, which is logged here.
            sendProducerRefresh(producerId);
        } catch (CardValidationException error) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG,
                        "Failed to send producer refresh in response to INTEGER, BLOB data type mismatch exception",
                        error);
            }
        }
    }

    /**
     * Check if the exception is a {@link SQLiteException} whose message contains
     * "INTEGER data in nativeGetBlob".
     */
    private boolean isIntegerBlobDataTypeMismatchException(Exception e) {
        return e instanceof SQLiteException
                && e.getMessage().contains("INTEGER data in nativeGetBlob");
    }

    @Override
    public void tearDown() {
        eventHandler.tearDown();
        // The looper is quit first, which drops any pending expiry callback and any delayed
        // release. The release is then run directly on the calling thread, because the posted one
        // can no longer run.
        worker.getLooper().quit();
        unregisterIfNeeded();
        cdaRelease.run();  // This will perform a synchronous release.
    }

    /** Basic ContentProvider database access operations. **/
    private interface ContentProviderOperations {
        /** @see android.content.ContentProvider#query */
        Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
                throws RemoteException;
        /** @see android.content.ContentProvider#call */
        Bundle call(String method, String arg, Bundle extra) throws RemoteException;
        /** @see android.content.ContentProviderClient#release */
        void release();
    }

    /** No-op ContentProvider operations, e.g. when the provider is missing. **/
    private static final class NoOpContentProviderOperations implements ContentProviderOperations {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
                throws RemoteException {
            return null;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extra) throws RemoteException {
            return null;
        }

        @Override
        public void release() {
            // do nothing
        }
    }

    /** Remote ContentProvider operations, i.e. wrapping {@link ContentProviderClient}. **/
    private static final class RemoteContentProviderOperations implements ContentProviderOperations {
        /** The client to use for ContentProvider operations. */
        private final ContentProviderClient client;

        RemoteContentProviderOperations(ContentProviderClient client) {
            this.client = client;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
                throws RemoteException {
            return client.query(uri, projection, selection, selectionArgs, sortOrder);
        }

        @Override
        public Bundle call(String method, String arg, Bundle extra) throws RemoteException {
            return client.call(method, arg, extra);
        }

        @Override
        public void release() {
            // ContentProviderClient.close() exists only from API level N (24); older releases use
            // release().
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                //noinspection deprecation
                client.release();
            } else {
                client.close();
            }
        }
    }

    /** Local ContentProvider operations, i.e. interacting with the in-process {@link ContentProvider}. **/
    private static final class LocalContentProviderOperations implements ContentProviderOperations {
        /** The currently running (local) ContentProvider. */
        private final ContentProvider provider;
        /**
         * Remote ContentProvider to use as a fallback in case the provider is not locally accessible.
         */
        private final ContentProviderOperations remote;

        LocalContentProviderOperations(ContentProvider provider, RemoteContentProviderOperations remote) {
            this.provider = provider;
            this.remote = remote;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
                throws RemoteException {
            return provider != null
                    ? provider.query(uri, projection, selection, selectionArgs, sortOrder)
                    : remote.query(uri, projection, selection, selectionArgs, sortOrder);
        }

        @Override
        public Bundle call(String method, String arg, Bundle extra) throws RemoteException {
            return provider != null
                    ? provider.call(method, arg, extra)
                    : remote.call(method, arg, extra);
        }

        @Override
        public void release() {
            // No need to do anything for dealing with the provider, so delegate to the remote.
            remote.release();
        }
    }
}
