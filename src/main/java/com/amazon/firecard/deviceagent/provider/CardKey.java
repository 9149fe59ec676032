/*
 * Holds a card's producer id and card id, read either from the producer_id and card_id columns of
 * a cursor row or from ContentValues through CardContentValueUtils. Equality and hashing use both
 * strings, so two keys built from different sources match when their ids match.
 */
package com.amazon.firecard.deviceagent.provider;

import android.content.ContentValues;
import android.database.Cursor;

import com.amazon.firecard.cda.contract.CardContentValueUtils;

import java.util.Objects;

/**
 * Simple class that wraps the key components of a card - the producer id and the card id.
 */
class CardKey {
    /**
     * Lists both columns that of(Cursor) reads, so a query using this projection yields rows it
     * can turn into keys.
     */
    public static final String[] QUERY_PROJECTION = new String[]{"card_id",
            "producer_id"};

    final String producerId;
    final String cardId;

    /**
     * Reads the cursor's current row; the caller must position the cursor first.
     */
    public static CardKey of(final Cursor cursor) {
        return new CardKey(new ProducerId(cursor), new CardId(cursor));
    }

    public static CardKey of(final ContentValues contentValues) {
        return new CardKey(new ProducerId(contentValues), new CardId(contentValues));
    }

    /**
     * Taking the wrapper types fixes the argument order, so a producer id and a card id cannot be
     * passed in swapped positions.
     */
    CardKey(final ProducerId producerId, final CardId cardId) {
        super();
        this.producerId = producerId.id;
        this.cardId = cardId.id;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // Exact class match rather than instanceof, so a subclass instance is never equal to a
        // CardKey.
        if (other == null || CardKey.class != other.getClass()) {
            return false;
        }
        final CardKey key = (CardKey) other;
        // Objects.equals lets keys with null ids compare equal to each other.
        return Objects.equals(producerId, key.producerId) && Objects.equals(cardId, key.cardId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(producerId, cardId);
    }

    @Override
    public String toString() {
        return CardKey.class.getSimpleName() + "(" + producerId + ", " + cardId + ")";
    }

    private static class ProducerId extends Id {
        ProducerId(final Cursor cursor) {
            super(fromCursor(cursor, "producer_id"));
        }

        ProducerId(final ContentValues contentValues) {
            super(CardContentValueUtils.getProducerId(contentValues));
        }
    }

    private static class CardId extends Id {
        CardId(final Cursor cursor) {
            super(fromCursor(cursor, "card_id"));
        }

        CardId(final ContentValues contentValues) {
            super(CardContentValueUtils.getCardId(contentValues));
        }
    }

    private static abstract class Id {
        protected final String id;

        Id(final String id) {
            super();
            this.id = id;
        }

        /**
         * Looks up the column index by name on each call, so column order in the projection does
         * not matter.
         */
        static String fromCursor(final Cursor cursor, final String columnName) {
            return cursor.getString(cursor.getColumnIndex(columnName));
        }
    }
}
