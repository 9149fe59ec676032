/*
 * Each write method turns cards or ids into provider calls on the CDA authority under a
 * producer-scoped URI. It saves the new hash only after the call succeeds. SyncUtils computes the
 * hash from an operation code and the cards or ids, and the previous hash is reloaded from storage
 * each time a URI is built. Multi-operation writes go through apply as one applyBatch, with the
 * new hash on the last operation only. Conversion and resolver failures are rethrown as
 * CardProducerClientException.
 */
package com.amazon.firecard.producer;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import com.amazon.firecard.Card;
import com.amazon.firecard.cda.contract.CardContentValueUtils;
import com.amazon.firecard.cda.contract.UriHelper;
import com.amazon.firecard.producer.context.ProducerContext;
import com.amazon.firecard.template.utils.ProcessingException;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.SyncUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes cards straight into the CDA's card provider.
 * <p>
 * Every write carries the producer's previous sync hash and the hash of this write in its URI. The CDA stores the
 * new hash with the producer's sync state, and this client saves it for {@link ProducerCallbackService}, so the CDA
 * can later tell whether the two still agree.
 */
class ProviderProducerClient extends CardProducerClient {
    private static final String TAG = FireLog.getTag(ProviderProducerClient.class);
    static final String AUTHORITY = "com.amazon.firecard.deviceagent.provider";
    private static final String KEY_SYNC_HASH = "com.amazon.firecard.key.SYNC_HASH";
    private static final String KEY_PREV_SYNC_HASH = "com.amazon.firecard.key.PREV_SYNC_HASH";
    /**
     * Operation codes fed to the SyncUtils hash functions, one per kind of write.
     */
    private static final int OP_PUSH = 819;
    private static final int OP_DELETE = 1092;
    private static final int OP_REPLACE = 1365;

    /**
     * Tells SyncUtils which card fields to hash: the card id and the instance id.
     */
    private static final SyncUtils.CardReader<Card> CARD_READER = new SyncUtils.CardReader<Card>() {
        @Override
        public String getCardId(final Card card) {
            return card.getCardId();
        }

        @Override
        public Long getInstanceId(final Card card) {
            return card.getInstanceId();
        }
    };

    private final ProducerContext context;
    private final String producerId;

    ProviderProducerClient(final ProducerContext context, final String producerId) {
        this.context = context;
        this.producerId = producerId;
    }

    @Override
    public String getProducerId() {
        return producerId;
    }

    @Override
    public void push(final List<Card> cards) throws CardProducerClientException {
        final ContentValues[] values = toContentValues(cards);
        final int hash = SyncUtils.generateHash(OP_PUSH, cards, CARD_READER);
        try {
            // bulkInsert returns the count of rows the provider took, and zero for a non-empty
            // list is treated as a refusal. An empty list still calls the provider, so its new
            // hash is recorded.
            final int inserted = resolver().bulkInsert(withHashes(producerBuilder(), hash), values);
            if (values.length > 0 && inserted == 0) {
                throw new CardProducerClientException("CDA refused the cards of " + producerId, null);
            }
        } catch (final RuntimeException e) {
            throw new CardProducerClientException("Unable to push cards", e);
        }
        // The hash is saved only after the provider accepted the write, so a failed push leaves
        // the previous hash in place for the next write's URI.
        saveHash(hash);
    }

    @Override
    public void replaceAll(final List<Card> cards) throws CardProducerClientException {
        replace(producerBuilder(), cards);
    }

    @Override
    public void replaceAllForTarget(final String targetDeviceType, final List<Card> cards)
            throws CardProducerClientException {
        replace(producerBuilder().withTarget(targetDeviceType), cards);
    }

    @Override
    public void delete(final List<String> cardIds) throws CardProducerClientException {
        // Returns before computing a hash, so an empty delete neither reaches the CDA nor changes
        // the stored hash.
        if (cardIds == null || cardIds.isEmpty()) {
            return;
        }
        final int hash = SyncUtils.generateHashFromIds(OP_DELETE, cardIds);
        final ArrayList<ContentProviderOperation> operations = new ArrayList<>(cardIds.size());
        for (int i = 0; i < cardIds.size(); i++) {
            final UriHelper.UriBuilder builder = producerBuilder().withCardId(cardIds.get(i));
            // Only the last delete carries the hashes. For ids [x, y], x's URI has just the
            // producer and card id, while y's also has the previous and new hash.
            final Uri uri = i == cardIds.size() - 1 ? withHashes(builder, hash) : builder.build();
            operations.add(ContentProviderOperation.newDelete(uri).build());
        }
        apply(operations);
        saveHash(hash);
    }

    @Override
    public void deleteAll() throws CardProducerClientException {
        deleteMatching(producerBuilder());
    }

    @Override
    public void deleteAllFromTarget(final String targetDeviceType) throws CardProducerClientException {
        deleteMatching(producerBuilder().withTarget(targetDeviceType));
    }

    @Override
    public boolean isFeatureSupported(final String feature) {
        // Queries the CDA's version info on every call, so the answer follows the CDA installed at
        // that moment.
        return ServerInfo.detect(context.getAndroidContext()).isFeatureSupported(feature);
    }

    /**
     * Applies the operations on the CDA provider.
     *
     * @param operations the operations, all on the CDA authority.
     * @throws CardProducerClientException if the CDA could not apply them.
     */
    void apply(final ArrayList<ContentProviderOperation> operations) throws CardProducerClientException {
        try {
            // All operations go to the provider in one applyBatch call. Whether they apply
            // atomically depends on the CDA version, as ServerInfo.SAFE_PROVIDER_VERSION notes.
            resolver().applyBatch(AUTHORITY, operations);
        } catch (final RemoteException | OperationApplicationException | RuntimeException e) {
            throw new CardProducerClientException("Unable to apply operations", e);
        }
    }

    ContentResolver resolver() {
        return context.getContentResolver(context.getAndroidContext());
    }

    private void replace(final UriHelper.UriBuilder deleteScope, final List<Card> cards)
            throws CardProducerClientException {
        final ContentValues[] values = toContentValues(cards);
        final int hash = SyncUtils.generateHash(OP_REPLACE, cards, CARD_READER);
        final ArrayList<ContentProviderOperation> operations = new ArrayList<>(values.length + 1);
        // With no cards, the delete is the only operation and carries both hashes. Otherwise it
        // carries only the previous hash and the last insert carries both. For two cards the batch
        // is delete(prev), insert, insert(prev, new).
        operations.add(ContentProviderOperation.newDelete(
                values.length == 0 ? withHashes(deleteScope, hash) : withPreviousHash(deleteScope)).build());
        for (int i = 0; i < values.length; i++) {
            // Inserts always use the producer-wide URI, even for replaceAllForTarget, which
            // narrows only the delete.
            final Uri uri = i == values.length - 1 ? withHashes(producerBuilder(), hash) : producerBuilder().build();
            operations.add(ContentProviderOperation.newInsert(uri).withValues(values[i]).build());
        }
        apply(operations);
        saveHash(hash);
    }

    private void deleteMatching(final UriHelper.UriBuilder scope) throws CardProducerClientException {
        // The casts pick the generateHash overload that takes a card id and an instance id, both
        // null here because no single card is named.
        final int hash = SyncUtils.generateHash(OP_DELETE, (String) null, (Long) null);
        try {
            // A single delete with no selection; the scope URI alone limits it to the producer, or
            // to the producer and target.
            resolver().delete(withHashes(scope, hash), null, null);
        } catch (final RuntimeException e) {
            throw new CardProducerClientException("Unable to delete cards", e);
        }
        saveHash(hash);
    }

    private UriHelper.UriBuilder producerBuilder() {
        return UriHelper.createCdaBuilder().withProducerId(producerId);
    }

    private Uri withHashes(final UriHelper.UriBuilder builder, final int hash) {
        return withPreviousHash(builder).buildUpon()
                .appendQueryParameter(KEY_SYNC_HASH, Integer.toString(hash))
                .build();
    }

    private Uri withPreviousHash(final UriHelper.UriBuilder builder) {
        final Uri uri = builder.build();
        final Integer previous = loadHash();
        // With no saved hash, the URI simply omits the previous-hash parameter.
        return previous == null ? uri
                : uri.buildUpon().appendQueryParameter(KEY_PREV_SYNC_HASH, Integer.toString(previous)).build();
    }

    /**
     * Conversion happens before any provider call, so one card that cannot be converted fails the
     * whole write with nothing sent.
     */
    private ContentValues[] toContentValues(final List<Card> cards) throws CardProducerClientException {
        final ContentValues[] values = new ContentValues[cards.size()];
        try {
            for (int i = 0; i < values.length; i++) {
                values[i] = CardContentValueUtils.toCardContentValues(cards.get(i));
            }
        } catch (final ProcessingException | IOException e) {
            throw new CardProducerClientException("Unable to convert cards", e);
        }
        return values;
    }

    private Integer loadHash() {
        try {
            return SyncUtils.convertHash(SyncUtils.loadSyncHash(context.getAndroidContext(), producerId));
        } catch (final IOException e) {
            // No hash stored yet.
            return null;
        }
    }

    /**
     * A failed save is only logged because the write has already reached the CDA. The next write
     * then sends the older previous hash.
     */
    private void saveHash(final int hash) {
        try {
            SyncUtils.saveSyncHash(context.getAndroidContext(), hash, producerId);
        } catch (final IOException e) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Error saving sync hash", e);
            }
        }
    }
}
