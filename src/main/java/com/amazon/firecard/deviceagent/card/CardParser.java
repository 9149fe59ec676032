package com.amazon.firecard.deviceagent.card;

import android.util.Log;

import com.amazon.firecard.CardValidationException;
import com.amazon.firecard.template.utils.ProcessingException;
import com.amazon.firecard.template.utils.SerializationHelper;
import com.amazon.firecard.utility.Compression;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a JSON payload of serialized cards into public Card instances. A card that fails to parse
 * or convert is logged and skipped.
 */
public class CardParser {
    private static final String TAG = FireLog.getTag(CardParser.class);

    /**
     * Returns null, not an empty list, when the root object has no cards array. Malformed JSON
     * throws JSONException.
     */
    public List<com.amazon.firecard.Card> extractCards(final String dataStr) throws JSONException {
        JSONObject rootJson = new JSONObject(dataStr);

        JSONArray cardsArray = rootJson.optJSONArray("com.amazon.firecard.key.CARDS");
        if (cardsArray != null) {
            return parseCards(cardsArray);
        } else {
            if (FireLog.isLoggable(TAG, Log.WARN)) {
                FireLog.w(TAG, "No cards found in " + RuntimeUtils.obscure(dataStr));
            }
            return null;
        }
    }

    /* package protection */ List<com.amazon.firecard.Card> parseCards(final JSONArray cardsArray) {
        return parseCards(cardsArray, new SerializationHelper());
    }

    /* package protection */ List<com.amazon.firecard.Card> parseCards(final JSONArray cardsArray,
                                       final SerializationHelper serializationHelper) {
        if (cardsArray == null) {
            if (FireLog.isLoggable(TAG, Log.WARN)) {
                FireLog.w(TAG, "Null cards JSON provided to parseCards().");
            }
            return null;
        }

        int successful = 0;
        List<com.amazon.firecard.Card> instantiatedCards = new ArrayList<>(cardsArray.length());
        for (int i = 0; i < cardsArray.length(); i++) {
            try {
                // Each array element is itself a JSON string holding one card.
                Card card = serializationHelper.readObject(cardsArray.getString(i), Card.class);
                if (card != null) {
                    // cardToCard returns null when conversion fails. That null is still added but
                    // is not counted in successful.
                    instantiatedCards.add(cardToCard(card));
                    successful++;
                }
            } catch (Exception e) {
                if (FireLog.isLoggable(TAG, Log.ERROR)) {
                    FireLog.e(TAG, "Failed to parse card at index " + i + ".", e);
                }
            }
        }

        // A mismatch means nulls from failed conversions were added. For example, 5 added with 4
        // successful gives a 4-element list without the null.
        if (successful != instantiatedCards.size()) {
            List<com.amazon.firecard.Card> nonNullCards = new ArrayList<>(successful);
            for (com.amazon.firecard.Card instantiatedCard : instantiatedCards) {
                if (instantiatedCard != null) {
                    nonNullCards.add(instantiatedCard);
                }
            }
            return nonNullCards;
        }

        return instantiatedCards;
    }

    private com.amazon.firecard.Card cardToCard(final Card card){
        try {
            // The presentations are serialized to a string and compressed into the byte array the
            // public Card takes as presentation data.
            byte[] compressedPresentationData = Compression.compress(
                    new SerializationHelper().writeObjectAsString(card.presentations));

            return new com.amazon.firecard.Card.Builder(card.producerId,
                                    card.cardId,
                                    card.target,
                                    compressedPresentationData,
                                    card.cardRank)
                    .withGroupId(card.groupId)
                    .withInstanceId(card.instanceId)
                    .withExpiry(card.expiry)
                    .withCreateTime(card.createTime)
                    .withExtras(card.extras)
                    .build();
        } catch (IOException | ProcessingException | CardValidationException e) {
            Log.wtf(TAG, "Exception when trying to convert card for compatablity e:" +  e.getMessage() + " cardId:" + card.cardId + " producerId:" +  card.producerId, e);
        }
        // Reached only when conversion threw. Callers must drop the null.
        return null;
    }
}
