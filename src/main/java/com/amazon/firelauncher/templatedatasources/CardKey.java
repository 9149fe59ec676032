package com.amazon.firelauncher.templatedatasources;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import com.amazon.firecard.Card;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;

/**
 * Key class that represents a specific instance of a card.
 */
public final class CardKey implements Parcelable {
    private static final String TAG = FireLog.getTag(CardKey.class);

    /**
     * Reads the producer id, then the card id. This must stay in the order writeToParcel uses.
     */
    public static final Parcelable.Creator<CardKey> CREATOR = new Parcelable.Creator<CardKey>() {
        @Override
        public CardKey createFromParcel(final Parcel source) {
            String producerId = source.readString();
            String cardId = source.readString();

            return new CardKey(producerId, cardId);
        }

        @Override
        public CardKey[] newArray(final int size) {
            return new CardKey[size];
        }
    };

    private final Pair<String, String> key;

    /**
     * Use this constructor to create a new instance of a CardKey using a {@link Card} instance.
     *
     * @param card card instance to use
     */
    public CardKey(final Card card) {
        this(card.getProducerId(), card.getCardId());
    }

    /**
     * Use this constructor to create a new instance of a CardKey using a {@link LauncherCard} instance.
     *
     * @param card card instance to use
     */
    public CardKey(final LauncherCard card) {
        this(card.getProducerId(), card.getCardId());
    }

    /**
     * A null card never matches a key that holds ids. Both the producer id and the card id must be
     * equal.
     */
    public boolean equalsCard(final LauncherCard c) {
        if (c == null || key == null) {
            return (c == null && key == null);
        }

        return c.getProducerId().equals(key.first) && c.getCardId().equals(key.second);
    }

    public String getCardId() {
        return key.second;
    }

    public String getProducerId() {
        return key.first;
    }

    /**
     * Returns a unique identifier for a card by concatenating its producerId and cardId
     *
     * @return unique identifier for a card
     */
    public String getUniqueId() {
        // Example: producer "p" and card "c" give "p:c".
        return String.format("%s:%s", getProducerId(), getCardId());
    }

    @Override
    public boolean equals(final Object obj) {
        if (!(obj instanceof CardKey)) {
            return false;
        }
        CardKey other = (CardKey) obj;
        // Two keys are equal only when both the producer id and the card id are equal.
        return key.equals(other.key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        // Only the card id is obscured. The producer id is logged as is.
        return "{producerId=" + key.first + ",cardId=" + RuntimeUtils.obscure(key.second) + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The write order must match the read order in CREATOR.
        dest.writeString(key.first);
        dest.writeString(key.second);
    }

    /**
     * Creates a unique key that represents a card by combining producerId and cardId.
     *
     * @param producerId card's producer ID
     * @param cardId card's ID within the producer
     */
    private CardKey(final String producerId, final String cardId) {
        // If warnOrDie returns, the key is still built with the null part.
        if (producerId == null || cardId == null) {
            // A key should always be created with both a producer id and a card id.
            RuntimeUtils.warnOrDie(TAG, "producer id and card id should never be null for a key");
        }
        this.key = Pair.create(producerId, cardId);
    }

    /**
     * Use this builder to create a new instance of a CardKey.
     */
    public static class Builder {
        private String producerId;
        private String cardId;

        /**
         * Sets the producer ID for the key.
         *
         * @param producerId producer ID
         * @return card key builder
         */
        public Builder withProducerId(final String producerId) {
            this.producerId = producerId;
            return this;
        }

        /**
         * Sets the card ID for the key.
         *
         * @param cardId card ID
         * @return card key builder
         */
        public Builder withCardId(final String cardId) {
            this.cardId = cardId;
            return this;
        }

        /**
         * Builds a new card key with contents pulled from the builder.
         *
         * @return new card key.
         */
        public CardKey build() {
            // Same check as the constructor. If warnOrDie returns, a key with a null part is still
            // built.
            if (this.producerId == null || this.cardId == null) {
                RuntimeUtils.warnOrDie(TAG, "producer id and card id must be set to create CardKey");
            }
            return new CardKey(producerId, cardId);
        }
    }
}
