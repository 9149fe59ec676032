package com.amazon.firecard.producer.util;

import android.util.Log;

import com.amazon.firecard.Card;
import com.amazon.firecard.template.utils.ProcessingException;
import com.amazon.firecard.template.utils.SerializationHelper;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Simple methods to serialize/deserialize Card to/from JSON strings.
 *
 * Uses {@link SerializationHelper}.
 */
public final class Cards {
    private static final String TAG = FireLog.getTag(Cards.class);
    // Shared serializer instance
    private static final SerializationHelper SERIALIZER = new SerializationHelper();

    // Private constructor, class only uses static utility methods
    private Cards() {}

    /**
     * Deserialize a Card from its JSON String representation.
     *
     * @param json  String with the JSON-serialized form of a Card
     * @return  a Card corresponding to the provided JSON, null if it was not possible to obtain one
     **/
    public static Card fromJson(String json) {
        // A null input returns null instead of throwing, the same as an unparseable blob. Callers
        // that need to tell these cases apart should use fromJsonOrThrow.
        if (json == null) {
            return null;
        }
        try {
            return SERIALIZER.readObject(json, Card.class);
        } catch (ProcessingException e) {
            // The level check comes first so the obscured message string is only built when ERROR
            // logging is enabled.
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                // Every card blob logged or put in an exception message in this class goes through
                // RuntimeUtils.obscure, never raw.
                FireLog.e(TAG, "Error reading card blob " + RuntimeUtils.obscure(json), e);
            }
            return null;
        }
    }

    /**
     * Deserialize a Card from its JSON String representation.
     * Throws an exception rather than returning null if the JSON String provided is not a valid
     * Card.
     *
     * @param json  String with the JSON-serialized form of a Card
     * @return  a Card corresponding to the provided JSON
     * @throws RuntimeException if the JSON represents an invalid Card
     * @throws NullPointerException if the String provided was null
     */
    public static Card fromJsonOrThrow(String json) {
        if (json == null) {
            throw new NullPointerException(TAG + ": Cannot deserialize null String");
        }
        try {
            return SERIALIZER.readObject(json, Card.class);
        } catch (ProcessingException e) {
            throw new RuntimeException("Error reading card blob " + RuntimeUtils.obscure(json), e);
        }
    }

    /**
     * Deserialize a list of Cards from their String representations.
     *
     * If a String cannot be deserialized to Card, it is skipped (an error is logged).
     *
     * @param json  the array of JSON strings, which should represent a list of Cards
     * @return the list of deserialized Cards (will not be null, past the null check)
     */
    public static List<Card> fromJson(String[] json) {
        // A null array gives a new, empty, mutable list rather than null.
        if (json == null) {
            return new ArrayList<>();
        }
        // Arrays.asList wraps the array without copying it and keeps element order.
        return fromJson(Arrays.asList(json));
    }

    /**
     * Deserialize a list of Cards from their String representations.
     *
     * If a String cannot be deserialized to Card, it is skipped (an error is logged).
     *
     * @param json  the list of JSON strings, which should represent a list of Cards
     * @return the list of deserialized Cards (will not be null, past the null check)
     */
    public static List<Card> fromJson(Collection<String> json) {
        if (json == null) {
            return new ArrayList<>();
        }
        // The list is presized to the input size. The result can be shorter because invalid
        // entries are dropped. The order of valid entries is kept.
        List<Card> cards = new ArrayList<>(json.size());
        for (String jsonString : json) {
            try {
                Card card = SERIALIZER.readObject(jsonString, Card.class);
                cards.add(card);
            } catch (ProcessingException e) {
                if (FireLog.isLoggable(TAG, Log.ERROR)) {
                    FireLog.e(TAG, "Error reading card blob " + RuntimeUtils.obscure(jsonString), e);
                }
            }
        }
        return cards;
    }

    /**
     * Deserialize a list of Cards from their String representations.
     * Throws an exception if any Card String provided is not a valid Card.
     *
     * @param json  the array of JSON strings, which should represent a list of Cards
     * @return the list of deserialized Cards
     */
    public static List<Card> fromJsonOrThrow(String[] json) {
        // There is no null check here. A null array throws NullPointerException from
        // Arrays.asList, so the message carries no TAG text.
        return fromJsonOrThrow(Arrays.asList(json));
    }

    /**
     * Deserialize a list of Cards from their String representations.
     * Throws an exception if any Card String provided is not a valid Card.
     *
     * @param json  the array of JSON strings, which should represent a list of Cards
     * @return the list of deserialized Cards (will not be null, past the null check)
     * @throws NullPointerException if the Collection provided was null
     * @throws RuntimeException if the JSON represents an invalid Card
     */
    public static List<Card> fromJsonOrThrow(Collection<String> json) {
        if (json == null) {
            throw new NullPointerException(TAG + ": Cannot deserialize null list");
        }
        // The first invalid entry throws, and no partial list is returned.
        List<Card> cards = new ArrayList<>(json.size());
        for (String jsonString : json) {
            try {
                Card card = SERIALIZER.readObject(jsonString, Card.class);
                cards.add(card);
            } catch (ProcessingException e) {
                throw new RuntimeException(TAG + ": Error reading card blob " +
                        RuntimeUtils.obscure(jsonString), e);
            }
        }
        return cards;
    }

    /**
     * Build a JSONArray containing the serialized Cards.
     *
     * If a Card cannot be serialized, it is skipped (an error is logged).
     *
     * @param cards the Cards to be serialized
     * @return a JSONArray containing the serialized representation of the Cards, potentially empty
     */
    public static JSONArray toJson(Card[] cards) {
        if (cards == null) {
            return new JSONArray();
        }
        // A null array and a null collection both yield an empty JSONArray.
        return toJson(Arrays.asList(cards));
    }

    /**
     * Build a JSONArray containing the serialized Cards.
     *
     * If a Card cannot be serialized, it is skipped (an error is logged).
     *
     * @param cards the Cards to be serialized
     * @return a JSONArray containing the serialized representation of the Cards, potentially empty
     */
    public static JSONArray toJson(Collection<Card> cards) {
        // The array is created before the null check so that the same empty instance serves as the
        // null result.
        JSONArray array = new JSONArray();
        if (cards == null) {
            return array;
        }
        for (Card card : cards) {
            try {
                // Each card is written to a string and then parsed back into a JSONObject, so the
                // array holds objects rather than quoted strings. JSONException covers that
                // re-parse.
                String json = SERIALIZER.writeObjectAsString(card);
                array.put(new JSONObject(json));
            } catch (ProcessingException | JSONException e) {
                if (FireLog.isLoggable(TAG, Log.ERROR)) {
                    FireLog.e(TAG, "Error serializing Card " + RuntimeUtils.obscure(card), e);
                }
            }
        }
        return array;
    }

    /**
     * Build a JSONArray containing the serialized Cards.
     *
     * Throws an exception if a Card fails serialization.
     *
     * @param cards the Cards to be serialized
     * @return a JSONArray containing the serialized representation of the Cards
     * @throws RuntimeException if a Card could not be serialized (unable to produce the array)
     */
    public static JSONArray toJsonOrThrow(Card[] cards) {
        // A null array throws NullPointerException from Arrays.asList.
        return toJsonOrThrow(Arrays.asList(cards));
    }

    /**
     * Build a JSONArray containing the serialized Cards.
     *
     * Throws an exception if a Card fails serialization.
     *
     * @param cards the Cards to be serialized
     * @return a JSONArray containing the serialized representation of the Cards
     * @throws RuntimeException if a Card could not be serialized (unable to produce the array)
     */
    public static JSONArray toJsonOrThrow(Collection<Card> cards) {
        // There is no null check. A null collection throws NullPointerException when iteration
        // starts. The first failing card aborts the whole array.
        JSONArray array = new JSONArray();
        for (Card card : cards) {
            try {
                String json = SERIALIZER.writeObjectAsString(card);
                array.put(new JSONObject(json));
            } catch (ProcessingException | JSONException e) {
                throw new RuntimeException(TAG + ": Error serializing Card" +
                        RuntimeUtils.obscure(card), e);
            }
        }
        return array;
    }
}
