/*
 * Wraps each write to the on-device card store in one short-lived provider session: every public
 * method acquires a ContentProviderClient through initContentProviderClient, resolves the
 * in-process CardsContentProvider with getCardContentProvider, makes one or two provider calls,
 * and always releases the client in a finally block. No client is cached between calls, so the
 * only state is the Context and the public methods may be called in any order. A missing resolver,
 * client or provider is reported through RuntimeUtils.wtfOrDie and then raised as
 * IllegalStateException, while exceptions from the provider itself reach the caller unchanged.
 */
package com.amazon.firecard.deviceclient.cards;

import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;

import com.amazon.firecard.Card;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;

import java.util.List;

/**
 * Utility library to call CDA APIs
 */
class CardDeviceAgentClient {
    private static final String TAG = FireLog.getTag(CardDeviceAgentClient.class);

    /**
     * Used only to look up the ContentResolver at the start of each call.
     */
    private final Context context;

    public CardDeviceAgentClient(final Context context) {
        this.context = context;
    }

    /**
     * Push cards to CDA
     */
    public void push(final List<Card> cards) throws Exception {
        // Acquired before the try, so if acquisition fails there is no client to close and the
        // finally block is never reached.
        ContentProviderClient contentProviderClient = initContentProviderClient();
        try {
            getCardContentProvider(contentProviderClient).addCards(cards);
        } finally {
            closeContentProviderClient(contentProviderClient);
        }
    }

    /**
     * Delete all cards for a producer in CDA
     */
    public void deleteAllForProducer(final String producerId) throws Exception {
        ContentProviderClient contentProviderClient = initContentProviderClient();
        try {
            getCardContentProvider(contentProviderClient).deleteAllForProducer(producerId);
        } finally {
            closeContentProviderClient(contentProviderClient);
        }
    }

    /**
     * Delete all cards from a target for a producer in CDA
     */
    public void deleteAllFromTarget(final String producerId, final String targetId) throws Exception {
        ContentProviderClient contentProviderClient = initContentProviderClient();
        try {
            getCardContentProvider(contentProviderClient).deleteAllFromTarget(producerId, targetId);
        } finally {
            closeContentProviderClient(contentProviderClient);
        }
    }

    /**
     * Delete and push all cards for a producer to CDA, not for transactional purposes
     */
    public void replaceAllForProducer(final String producerId, final List<Card> cards) throws Exception {
        ContentProviderClient contentProviderClient = initContentProviderClient();
        try{
            CardsContentProvider cardsContentProvider = getCardContentProvider(contentProviderClient);
            // The delete runs before the add, so if addCards throws, the producer's old cards are
            // already gone and the new ones may be missing; the client is still closed.
            cardsContentProvider.deleteAllForProducer(producerId);
            cardsContentProvider.addCards(cards);
        } finally {
            closeContentProviderClient(contentProviderClient);
        }
    }

    /**
     * Delete and push all cards from a target for a producer to CDA, not for transactional purposes
     */
    public void replaceAllForTarget(String producerId, String targetId, final List<Card> cards) throws Exception {
        ContentProviderClient contentProviderClient = initContentProviderClient();
        try{
            CardsContentProvider cardsContentProvider = getCardContentProvider(contentProviderClient);
            // The same order applies here: only the given producer's cards on this target are
            // cleared, then the new list is added.
            cardsContentProvider.deleteAllFromTarget(producerId, targetId);
            cardsContentProvider.addCards(cards);
        } finally {
            closeContentProviderClient(contentProviderClient);
        }
    }

    /**
     * A util to get {@link CardsContentProvider}
     */
    private CardsContentProvider getCardContentProvider(final ContentProviderClient contentProviderClient) throws IllegalStateException {
        if (contentProviderClient == null) {
            String error = "Null CardProviderClient for some reason";
            RuntimeUtils.wtfOrDie(TAG, error);
            throw new IllegalStateException(error);
        }
        // getLocalContentProvider returns null when the provider lives in another process; a null
        // value fails the instanceof check below and ends in the second error.
        ContentProvider provider = contentProviderClient.getLocalContentProvider();
        if (!(provider instanceof CardsContentProvider)) {
            String error = "CardProviderClient is not an instance of CardsContentProvider";
            RuntimeUtils.wtfOrDie(TAG, error);
            throw new IllegalStateException(error);
        }
        // This cast cannot fail because the instanceof check above has already passed.
        return CardsContentProvider.class.cast(provider);
    }

    /**
     * A util to get {@link ContentProviderClient}
     */
    private ContentProviderClient initContentProviderClient() throws IllegalStateException {
        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver == null) {
            String error = "Null ContentResolver for some reason";
            RuntimeUtils.wtfOrDie(TAG, error);
            throw new IllegalStateException(error);
        }
        ContentProviderClient cardProviderClient =
                contentResolver.acquireContentProviderClient("com.amazon.firecard.deviceagent.provider");
        if (cardProviderClient == null) {
            String error = "Cannot acquire CDA ContentProviderClient";
            RuntimeUtils.wtfOrDie(TAG, error);
            throw new IllegalStateException(error);
        }
        return cardProviderClient;
    }

    /**
     * A util to release or close {@link ContentProviderClient}
     */
    @SuppressWarnings("deprecation")
    private void closeContentProviderClient(ContentProviderClient contentProviderClient) {
        // ContentProviderClient.close() exists only from API 24 (N); older releases need the
        // deprecated release(). This method is only reached with a non-null client that
        // initContentProviderClient has already checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            contentProviderClient.close();
        } else {
            contentProviderClient.release();
        }
    }
}
