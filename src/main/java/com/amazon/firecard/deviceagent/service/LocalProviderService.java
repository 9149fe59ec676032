package com.amazon.firecard.deviceagent.service;

import android.app.Service;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.Messenger;
import android.os.Process;
import android.os.RemoteException;
import android.os.Trace;
import android.util.Log;

import com.amazon.firecard.Card;
import com.amazon.firecard.CardTransport;
import com.amazon.firecard.CardValidationException;
import com.amazon.firecard.template.utils.ProcessingException;
import com.amazon.firecard.cda.contract.CardContentValueUtils;
import com.amazon.firecard.cda.contract.UriHelper;
import com.amazon.firecard.deviceagent.card.CardParser;
import com.amazon.firecard.deviceagent.dagger.CdaAppComponentHolder;
import com.amazon.firecard.deviceagent.producer.ProducerDatabaseOpener;
import com.amazon.firecard.deviceagent.producer.ProducerSyncState;
import com.amazon.firecard.deviceagent.producer.ProducerUtils;
import com.amazon.firecard.deviceagent.producer.ProducersDao;
import com.amazon.firecard.deviceagent.session.CardAgentSynchronizer;
import com.amazon.firecard.utility.Compression;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.utility.SyncUtils;
import com.amazon.firemetrics.EventMetric;
import com.amazon.firemetrics.MetricReporterProvider;
import com.amazon.firemetrics.MetricsValidationException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONException;

/**
 * The main service to handle IPC between a CardProducer and CDA, based on a message passing
 * interface.
 */
public class LocalProviderService extends Service {
    private static final String TAG = FireLog.getTag(LocalProviderService.class);
    @Inject
    CardAgentSynchronizer synchronizer;
    @Inject
    ProducerDatabaseOpener producerDbOpener;
    @Inject
    ProducersDao producers;
    @Inject
    CardParser parser;
    /**
     * Created in the constructor, so the worker thread and Messenger exist before onCreate injects
     * the collaborators.
     */
    private final Handler workerHandler;
    private final Messenger messenger;
    /**
     * bound is written on the main thread by onBind and onUnbind, and idle is written on the
     * worker thread by the idle handler. Both are volatile so each thread sees the other's writes.
     */
    private volatile boolean bound;
    private volatile boolean idle;
    private MessageQueue.IdleHandler idleHandler;
    private volatile boolean startSelfSuccessful;

    /**
     * Constructor for the service. Creates the object, and sets up the background thread that
     * handles producer messages.
     */
    public LocalProviderService() {
        this.workerHandler = createBackgroundHandler();
        this.messenger = new Messenger(workerHandler);
    }

    private Handler createBackgroundHandler() {
        // The worker runs at background priority so producer updates don't compete with foreground
        // work.
        final HandlerThread thread = new HandlerThread(TAG + ".Worker", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        return new ProducerMessageHandler(thread.getLooper());
    }

    @Override
    public void onCreate() {
        Trace.beginSection("CDA::serviceLifecycle");
        super.onCreate();
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "onCreate()");
        }
        CdaAppComponentHolder.getAppComponent().inject(this);
    }

    @Override
    public IBinder onBind(final Intent intent) {
        // Only this action gets the Messenger binder. Any other action gets null, so that bind
        // does not connect.
        if ("com.amazon.firecard.action.PRODUCER_BIND".equals(intent.getAction())) {
            // Starts the service only once per bound period; onUnbind clears bound again.
            if (!this.bound) {
                Trace.beginSection("CDA::bind-" + intent.getAction());
                startSelf();
                this.bound = true;
            }
            return this.messenger.getBinder();
        } else {
            return null;
        }
    }

    /**
     * Starting the service keeps it alive after the last client unbinds, until the idle handler
     * stops it. startService throws IllegalStateException when the platform refuses a start, such
     * as a background start on newer Android versions. In that case the service is never stopped
     * through stopSelf here.
     */
    private void startSelf() {
        // This must be done to make sure that callbacks are completed after a Producer disconnects
        // the service. If starting fails, handleMessage warns that completion of the client's work
        // cannot be guaranteed.
        final Intent intent = new Intent(this, getClass());
        try {
            startService(intent);
            startSelfSuccessful = true;
        } catch (final IllegalStateException e) {
            startSelfSuccessful = false;
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Unable to start self, may be killed before client work is complete", e);
            }
        }
    }

    @Override
    public boolean onUnbind(final Intent intent) {
        if (this.bound) {
            Trace.endSection();
        }
        this.bound = false;
        // Stops now only if the worker has drained its queue and the service was actually started.
        // Otherwise the idle handler stops it once the queue empties.
        if (this.idle && this.startSelfSuccessful) {
            stopSelf();
        }
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "onDestroy()");
        }
        // quitSafely delivers messages already due and drops later ones, then ends the worker
        // thread.
        this.workerHandler.getLooper().quitSafely();
        Trace.endSection();
    }

    /**
     * Make sure that the caller has the permission to send this message.
     * Returns true if message processing should continue, returns false otherwise. DO NOT DO
     * ANY WORK. This is a key point of entry for bound services, and therefore cannot perform any
     * action that can be maliciously used. This should not do anything other than validate the
     * calling producer.
     *
     * @param msg a message object
     * @return true if the message should be sent on to the worker thread, false otherwise.
     */
    private boolean shouldSendMessage(final Message msg) {
        // Runs on the sender's thread, inside Messenger's binder call, so Binder.getCallingUid is
        // the remote producer's UID here and nowhere later.
        final Bundle data = msg.getData();
        if (data == null) {
            if (FireLog.isLoggable(TAG, Log.WARN)) {
                FireLog.w(TAG, "No data provided. Cannot process update.");
            }
            return false;
        }

        // Lets the bundle unparcel this package's Parcelable types, such as CardTransport.
        data.setClassLoader(getClass().getClassLoader());

        final int callingUid = Binder.getCallingUid();
        final String producerId = data.getString("com.amazon.firecard.key.PRODUCER_ID");
        // The producer ID must belong to the calling UID before anything is queued or written.
        if (!ProducerUtils.validateCallingPermission(this, producerId, callingUid)) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Producer ID specified does not pass security checks. Ignoring message.");
            }
            return false;
        }

        // Store the calling UID in arg1, since handleMessage runs on the worker thread where the
        // binder calling identity is no longer available.
        msg.arg1 = callingUid;

        // Before modifying anything, make sure we have registered our interest in doing work
        // for this client.
        synchronizer.queueBackgroundWork(producerId);

        return true;
    }

    /**
     * This is the "do work" section of the code. This does anything that involves other components
     * of our application, so that the assumption can be made that if a caller successfully made it
     * past shouldSendMessage, that their bound service call was not malicious.
     *
     * @param msg a message object
     */
    private void handleMessage(final Message msg) {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "Received message " + msg);
        }

        final Bundle data = msg.getData();

        final String producerId = data.getString("com.amazon.firecard.key.PRODUCER_ID");
        // producerId can only be null here if the bundle changed after validation, since
        // validation already ran on it.
        if (producerId == null) {
            RuntimeUtils.warnOrDie(TAG, "Received a message with no producer specified.");
            return;
        }

        if (!startSelfSuccessful) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, String.format("WARNING: CDA is unable to guarantee that work is completed for client %s. Please uplevel to the latest version of FireCardProducerApi", producerId));
            }
        }

        data.setClassLoader(getClass().getClassLoader());

        // Marks the worker busy so onUnbind won't stop the service mid-message; the idle handler
        // sets it back.
        this.idle = false;

        synchronizer.syncPackagesIfNeeded();

        // The idle handler is added at most once per instance, and only when the service was
        // started, since stopSelf has no effect otherwise.
        if ((idleHandler == null) && startSelfSuccessful) {
            this.idleHandler = addIdleHandler(Looper.myQueue());
        }

        // shouldSendMessage stores off the arg1 value for us to use here.
        final int callingUid = msg.arg1;

        final Uri uri = createUriForProducer(producerId);

        // The client hash is saved before any card work. The stored state then records what the
        // client last sent even if processing throws.
        final byte[] clientHash = data.getByteArray("com.amazon.firecard.key.SYNC_HASH");
        try {
            final SQLiteDatabase writableDatabase = producerDbOpener.getWritableDatabase();
            ProducerSyncState syncState = producers.getSyncState(writableDatabase, producerId);
            // If we got no syncState, create an in-memory model object
            if (syncState == null) {
                if (FireLog.isLoggable(TAG, Log.WARN)) {
                    FireLog.w(TAG, "Received message from unknown producer " + producerId);
                }
                // An unknown producer gets a fresh state, which saveSyncState then writes.
                syncState = new ProducerSyncState(producerId);
            }
            // Store the "latest" client hash
            syncState.setClientHash(clientHash);
            producers.saveSyncState(writableDatabase, syncState);

            byte[] serverHash = null;
            // Note: If updating this method, please make sure that generateCompatHash is updated as
            // well, since they both deal with the exact same message types.
            switch (msg.what) {
                // Add or update. A null card list means the whole message is rejected and
                // serverHash stays null.
                case 819: // add or update
                    try {
                        List<Card> cards;
                        try {
                            cards = getCards(data, callingUid);
                        } catch (final CardValidationException e) {
                            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                                FireLog.e(TAG, "Error extracting cards", e);
                            }
                            cards = null;
                        }
                        if (cards == null) {
                            // null if extraction failed or any one card didn't pass validation
                            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                                FireLog.e(TAG, "One or more Cards did not pass the security check. Ignoring message.");
                            }
                            break;
                        }
                        final ContentValues[] contentValues = new ContentValues[cards.size()];
                        for (int i = 0; i < cards.size(); ++i) {
                            contentValues[i] = CardContentValueUtils.toCardContentValues(cards.get(i));
                        }
                        getContentResolver().bulkInsert(uri, contentValues);
                        // The hash covers the message type and the first card only. For three
                        // cards it is built from cards.get(0).
                        serverHash = getHashFromPayload(msg.what, cards);
                    } catch (final IOException | JSONException | ProcessingException e) {
                        if (FireLog.isLoggable(TAG, Log.ERROR)) {
                            FireLog.e(TAG, "Unrecoverable error un-parceling cards", e);
                        }
                    }
                    break;
                case 1092: // remove
                    // A missing or empty ID array comes back as null, and then every card of this
                    // producer is deleted.
                    final List<String> cardIds = getCardIds(data);
                    if (cardIds == null || cardIds.isEmpty()) {
                        // This is a strange message. Just delete everything.
                        getContentResolver().delete(uri, null, null);
                    } else {
                        final ArrayList<ContentProviderOperation> operations = new ArrayList<>();
                        for (int i = 0; i < cardIds.size(); ++i) {
                            // One delete per card URI, applied together in a single batch.
                            operations.add(ContentProviderOperation.newDelete(createUriForCard(producerId, cardIds.get(i))).build());
                        }
                        try {
                            getContentResolver().applyBatch("com.amazon.firecard.deviceagent.provider", operations);
                            serverHash = getHashFromPayloadString(msg.what, cardIds);
                            // The hash is computed only when the batch succeeds. On failure
                            // serverHash stays null.
                            break;
                        } catch (final OperationApplicationException | RemoteException e) {
                            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                                FireLog.e(TAG, "Unrecoverable error un-parceling cards", e);
                            }
                        }
                    }
                    break;
                case 1365: // replace
                    try {
                        List<Card> cards;
                        try {
                            cards = getCards(data, callingUid);
                        } catch (final CardValidationException e) {
                            e.printStackTrace();
                            cards = null;
                        }
                        if (cards == null) {
                            // null if extraction failed or any one card didn't pass validation
                            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                                FireLog.e(TAG, "One or more Cards did not pass the security check. Ignoring message.");
                            }
                            break;
                        }
                        // CDA stores this in a SQLite database, so it makes sense to do this with a
                        // delete and an insert.
                        getContentResolver().delete(uri, null, null);
                        final ContentValues[] contentValues = new ContentValues[cards.size()];
                        for (int i = 0; i < cards.size(); ++i) {
                            contentValues[i] = CardContentValueUtils.toCardContentValues(cards.get(i));
                        }
                        getContentResolver().bulkInsert(uri, contentValues);
                        serverHash = getHashFromPayload(msg.what, cards);
                    } catch (final IOException | JSONException | ProcessingException e) {
                        if (FireLog.isLoggable(TAG, Log.ERROR)) {
                            FireLog.e(TAG, "Unrecoverable error un-parceling cards", e);
                        }
                    }
                    break;
                default:
                    // Unknown types still store a null server hash and finish the background work
                    // below.
                    RuntimeUtils.warnOrDie(TAG, "Can't handle Message type " + msg.what);
            }
            // Store the server hash
            syncState.setServerHash(serverHash);
            producers.saveSyncState(writableDatabase, syncState);

        } catch (final SQLiteDiskIOException | SQLiteFullException sqe) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Message processing failed due to disk I/O (disk full?) error.", sqe);
            }
        } catch (final SQLiteException se) {
            RuntimeUtils.warnOrDie(TAG, "Message processing failed.", se);
        } catch (final IllegalStateException ise) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Message processing failed due to probable ContentProvider error.", ise);
            }
        } finally {
            // Now that this is synced, finish the background work for this producer
            synchronizer.finishBackgroundWork(producerId);
        }
    }

    /**
     * Runs each time the worker queue empties. When no client is bound it stops the service and
     * returns true, which keeps the handler. When a client is bound it also returns true, keeping
     * the handler, and onUnbind does the stop.
     */
    private MessageQueue.IdleHandler addIdleHandler(final MessageQueue queue) {
        final MessageQueue.IdleHandler idleHandler = new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                LocalProviderService.this.idle = true;
                if (!LocalProviderService.this.bound) {
                    stopSelf();
                    return true;
                }
                return true;
            }
        };
        queue.addIdleHandler(idleHandler);
        return idleHandler;
    }

    /**
     * One key holds three encodings, tried in order: JSON string, gzip-compressed JSON bytes, then
     * a list of CardTransport. A bundle with none of them yields an empty list, never null.
     */
    private List<Card> getCards(final Bundle data, final int callingUid) throws
            IOException, JSONException, ProcessingException, CardValidationException {
        List<Card> cards = null;
        final String cardsAsJsonStr = data.getString("com.amazon.firecard.key.CARDS");
        if (cardsAsJsonStr != null) {
            // If this is a string, parse JSON
            cards = checkCards(parser.extractCards(cardsAsJsonStr), callingUid);
        } else {
            // Check for the compressed, Gzip JSON
            final byte[] compressedBytes = data.getByteArray("com.amazon.firecard.key.CARDS");
            if (compressedBytes != null) {
                cards = checkCards(parser.extractCards(Compression.decompress(compressedBytes)), callingUid);
            } else {
                // Otherwise, simply read the Parcelable
                final List<CardTransport> cardTransports = data.getParcelableArrayList("com.amazon.firecard.key.CARDS");
                if (cardTransports != null) {
                    cards = new ArrayList<>(cardTransports.size());
                    for (final CardTransport cardTransport : cardTransports) {
                        cards.add(cardTransport.getCard());
                        final int compressedSize = cardTransport.getCompressedSize();
                        // A compressed size of -1 means none was reported, and no metric is
                        // recorded. Otherwise one payload metric is recorded per card.
                        if (compressedSize != -1) {
                            try {
                                MetricReporterProvider.getMetricReporter(getApplicationContext())
                                        .record(new EventMetric("COMPONENT_CDA",
                                                "PAYLOAD",
                                                compressedSize));
                            } catch (final MetricsValidationException e) {
                                RuntimeUtils.warnOrDie(TAG, "Exception when reporting metric", e);
                            }
                        }
                    }
                    // Ownership is checked after the whole list is built, so one foreign card
                    // rejects the batch.
                    cards = checkCards(cards, callingUid);
                } else {
                    // If we got no cards, just assign an empty list
                    cards = Collections.emptyList();
                }
            }
        }
        return cards;
    }

    /**
     * Checks that every card belongs to a producer the calling uid is allowed to act for.
     *
     * @param cards a list of cards to add
     * @param callingUid the uid that sent over this update call
     * @return an empty list if cards is null, null if any card fails the check, otherwise cards
     */
    private List<Card> checkCards(final List<Card> cards, final int callingUid) {
        // A null list is treated as no cards. A non-null list must have every card owned by a
        // producer the caller may act for.
        if (cards == null) {
            return Collections.emptyList();
        }
        // Don't allow a Producer to make arbitrary changes to Cards they don't own.
        for (final Card card : cards) {
            if (!ProducerUtils.validateCallingPermission(this, card.getProducerId(), callingUid)) {
                if (FireLog.isLoggable(TAG, Log.ERROR)) {
                    FireLog.e(TAG, "Producer sent a card they don't own.");
                }
                return null;
            }
        }
        return cards;
    }

    private List<String> getCardIds(final Bundle data) {
        final String[] cardIds = data.getStringArray("com.amazon.firecard.key.CARD_IDS");
        // An empty array is treated the same as an absent one.
        return cardIds != null && cardIds.length > 0 ? Arrays.asList(cardIds) : null;
    }

    private Uri createUriForProducer(final String producerId) {
        return UriHelper.createCdaBuilder()
                .withProducerId(producerId)
                .withNoSync()
                .build();
    }

    private Uri createUriForCard(final String producerId, final String cardId) {
        return UriHelper.createCdaBuilder()
                .withProducerId(producerId)
                .withCardId(cardId)
                .withNoSync()
                .build();
    }

    /**
     * An empty or null list hashes with a null card.
     */
    private byte[] getHashFromPayload(final int message, final List<? extends Card> cards) {
        return SyncUtils.generateCompatHash(message, cards != null && cards.size() > 0 ? cards.get(0) : (Card) null);
    }

    private byte[] getHashFromPayloadString(final int message, final List<String> cards) {
        return SyncUtils.generateCompatHash(message, cards != null && cards.size() > 0 ? cards.get(0) : (String) null, null);
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // The service is started only to outlive the binding; the work itself arrives as
        // messages, so there is nothing to redeliver.
        return Service.START_NOT_STICKY;
    }

    /**
     * sendMessageAtTime is invoked on the sending thread and gates each message through
     * shouldSendMessage. handleMessage runs later on the worker thread. A rejected message is
     * never queued.
     */
    private final class ProducerMessageHandler extends Handler {
        public ProducerMessageHandler(final Looper looper) {
            super(looper);
        }

        @Override
        public boolean sendMessageAtTime(final Message msg, final long uptimeMillis) {
            startSendMessageTrace(msg.what);
            try {
                if (shouldSendMessage(msg)) {
                    return super.sendMessageAtTime(msg, uptimeMillis);
                }
                return false;
            } finally {
                // Closes the section opened by startSendMessageTrace on both the accept and reject
                // paths.
                Trace.endSection();
            }
        }

        private void startSendMessageTrace(final int what) {
            switch (what) {
                case 819:
                    Trace.beginSection("CDA::sendMessageAdd"); break;
                case 1092:
                    Trace.beginSection("CDA::sendMessageDelete"); break;
                case 1365:
                    Trace.beginSection("CDA::sendMessageReplace"); break;
                default:
                    Trace.beginSection("CDA::sendMessage"); break;
            }
        }

        @Override
        public void handleMessage(final Message msg) {
            startHandleMessageTrace(msg.what);
            try {
                LocalProviderService.this.handleMessage(msg);
            } finally {
                // Closes the section opened by startHandleMessageTrace, even when handling throws.
                Trace.endSection();
            }
        }

        private void startHandleMessageTrace(final int what) {
            switch (what) {
                case 819:
                    Trace.beginSection("CDA::handleMessageAdd"); break;
                case 1092:
                    Trace.beginSection("CDA::handleMessageDelete"); break;
                case 1365:
                    Trace.beginSection("CDA::handleMessageReplace"); break;
                default:
                    Trace.beginSection("CDA::handleMessage"); break;
            }
        }
    }
}
