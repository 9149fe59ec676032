/*
 * Implements the card agent service interface for bound clients. getCards queries the card content
 * provider by target id, turns each cursor row into a Card, and wraps each Card in a CardTransport
 * for the reply. Rows that fail conversion are logged and dropped. The constructor keeps the
 * Context for later queries and then runs member injection through the app component.
 */
package com.amazon.firecard.deviceagent;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import com.amazon.firecard.Card;
import com.amazon.firecard.CardTransport;
import com.amazon.firecard.CardValidationException;
import com.amazon.firecard.template.utils.ProcessingException;
import com.amazon.firecard.cda.contract.CardContentValueUtils;
import com.amazon.firecard.consumer.contract.CardAgentService;
import com.amazon.firecard.deviceagent.dagger.CdaAppComponentHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Provides the interface for clients to interact with this service. Returned as the binder from
 * {@link CardDeviceAgent#onBind(android.content.Intent)}.
 */
public final class CardDeviceAgentBinder extends CardAgentService.Stub {

    /**
     * A content URI with only the provider authority, the same authority the application uses to
     * reach its local CardProvider.
     */
    private static final Uri CDA_URI = new Uri.Builder()
            .scheme("content")
            .authority("com.amazon.firecard.deviceagent.provider")
            .build();

    private final Context context;

    public CardDeviceAgentBinder(final Context context) {
        this.context = context;
        CdaAppComponentHolder
                .getAppComponent()
                .inject(this);
    }

    /**
     * Handler for the getCards call.
     *
     * @param targetId target id that CDA needs to fetch cards for
     * @return List of {@link CardTransport} objects
     */
    @Override
    public List<CardTransport> getCards(String targetId) throws RemoteException {

        // Null or empty ids are rejected before any query runs.
        if (TextUtils.isEmpty(targetId)) {
            throw new RemoteException("Invalid target ID. Cannot be null or empty.");
        }

        List<Card> cards = new ArrayList<>();
        // The id is bound through a placeholder rather than joined into the selection string.
        String selection = "target=?";
        String[] selectionArgs = {targetId};

        Cursor cardCursor = context.getContentResolver().query(
                CDA_URI, null, selection, selectionArgs, null);

        try {
            // The cursor starts before the first row, so an empty result skips the loop and
            // returns an empty list.
            while (cardCursor.moveToNext()) {
                Card card;
                try {
                    card = CardContentValueUtils.toCard(cardCursor);
                    cards.add(card);
                } catch (CardValidationException | IOException | ProcessingException e) {
                    e.printStackTrace();
                }
            }
        } finally {
            // Closing in finally releases the cursor even if conversion throws an unchecked
            // exception.
            cardCursor.close();
        }

        // Sized to the cards that converted, not to the cursor's row count.
        List<CardTransport> cardTransportList = new ArrayList<>(cards.size());
        for (Card card : cards) {
            cardTransportList.add(new CardTransport(card));
        }

        return cardTransportList;
    }
}
