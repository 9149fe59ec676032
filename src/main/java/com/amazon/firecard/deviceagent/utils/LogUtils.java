package com.amazon.firecard.deviceagent.utils;

import android.content.ContentValues;

import com.amazon.firecard.Card;
import com.amazon.firecard.utility.RuntimeUtils;

import java.util.List;

/**
 * Contains static methods to generate logs for all required types
 */
public final class LogUtils {

    /**
     * Generates the log String for the given {@link ContentValues} set
     * @param card The card {@link ContentValues}
     * @return the log String
     * The Log String format is (producerId/target/cardId/instanceId/rank), with the cardId obscured
     */
    public static String getLogForCardContentValues(final ContentValues card) {
        // Gives the same text the list form writes for each entry, but with no brackets and no
        // size suffix.
        StringBuilder logBuilder = new StringBuilder();
        buildLog(card, logBuilder);
        return logBuilder.toString();
    }

    /**
     * Generates the utility log String for the passed in {@link ContentValues} set
     * This is useful in debugging/logging large {@link ContentValues} sets
     * @param cards The card {@link ContentValues} set
     * @return the log String
     * Format is [{cardEntries}][size={total cardEntries}]
     */
    public static String getLogForCardContentValues(final List<ContentValues> cards) {
        // A null list logs as the text "null" instead of throwing. An empty list gives
        // "[][size=0]".
        if (cards == null) {
            return "null";
        }
        StringBuilder logBuilder = new StringBuilder();
        logBuilder.append("[");
        for (int i = 0;i < cards.size(); i++) {
            // The separator goes before every entry except the first, so there is no trailing
            // comma.
            if(i != 0) {
                logBuilder.append(", ");
            }
            buildLog(cards.get(i), logBuilder);
        }
        logBuilder.append("]");
        // The size follows the closing bracket, e.g. two cards give "[(...), (...)][size=2]".
        logBuilder.append("[size=").append(cards.size()).append("]");
        return logBuilder.toString();
    }

    /**
     * Appends one card as (producer_id/target/card_id/instance_id/rank), and only card_id goes
     * through RuntimeUtils.obscure. A missing key appends as "null", and a null card appends
     * "(null)".
     */
    private static void buildLog(final ContentValues card, final StringBuilder logBuilder) {
        logBuilder.append("(");
        if(card != null) {
            logBuilder.append(card.getAsString("producer_id"));
            logBuilder.append("/");
            logBuilder.append(card.getAsString("target"));
            logBuilder.append("/");
            logBuilder.append(RuntimeUtils.obscure(card.getAsString("card_id")));
            logBuilder.append("/");
            logBuilder.append(card.getAsString("instance_id"));
            logBuilder.append("/");
            logBuilder.append(card.getAsInteger("rank"));
        } else {
            logBuilder.append("null");
        }
        logBuilder.append(")");
    }

    /**
     * Generates the log String for the given {@link Card} set
     *
     * @param cards The card {@link Card} set
     * @return The log String
     * The Log String format is [(producerId/cardId/instanceId), ...][size={total cards}]
     */
    public static String getLogForCards(final List<Card> cards) {
        if (cards == null) {
            return "null";
        }

        StringBuilder logBuilder = new StringBuilder();
        logBuilder.append("[");
        for (int i = 0;i < cards.size(); i++) {
            if (i != 0) {
                logBuilder.append(", ");
            }
            // Unlike the ContentValues form, this one leaves out target and rank.
            logBuilder.append("(");
            Card card = cards.get(i);
            if(card != null) {
                logBuilder.append(card.getProducerId());
                logBuilder.append("/");
                logBuilder.append(RuntimeUtils.obscure(card.getCardId()));
                logBuilder.append("/");
                logBuilder.append(card.getInstanceId());
            } else {
                logBuilder.append("null");
            }
            logBuilder.append(")");
        }
        logBuilder.append("]");
        logBuilder.append("[size=").append(cards.size()).append("]");
        return logBuilder.toString();
    }

    /**
     * Generates an array listing log String for a list of given cardIds.
     *
     * @param cardIds the List of cardId {@link String} which needs log.
     * @return the log-friendly String.
     */
    public static String getLogForCardIds(final List<String> cardIds) {
        if (cardIds == null) {
            return "null";
        }

        final StringBuilder logBuilder = new StringBuilder();
        logBuilder.append('[');
        // The size is read once. Unlike the other list formats, no size suffix is added here.
        for (int i = 0, size = cardIds.size(); i < size; i++) {
            if (i > 0) {
                logBuilder.append(", ");
            }
            logBuilder.append(RuntimeUtils.obscure(cardIds.get(i)));
        }
        logBuilder.append(']');

        return logBuilder.toString();
    }

}
