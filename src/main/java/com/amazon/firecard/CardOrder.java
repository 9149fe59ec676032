/*
 * Orders cards by two rank tuples, one for the card and one for its group, each holding a rank, a
 * producer rank and a first-seen time. The Builder takes the card tuple up front and optionally a
 * group tuple. compareTo sorts by the group tuple first and falls back to the card tuple, so cards
 * of one group sort together and are then ordered within it.
 */
package com.amazon.firecard;

import java.util.Objects;

public class CardOrder implements Comparable<CardOrder> {

    private OrderValues cardValues;

    private OrderValues groupValues;

    @SuppressWarnings("unused")
    private CardOrder() {
    }

    private CardOrder(Builder builder) {
        this.cardValues = builder.cardValues;
        // Without withGroup the card tuple doubles as the group tuple, so the group getters never
        // see null and an ungrouped card is compared against groups by its own values.
        this.groupValues = builder.groupValues == null ? builder.cardValues : builder.groupValues;
    }

    public long getCardRank() {
        return cardValues.rank;
    }

    public int getCardProducerRank() {
        return cardValues.producerRank;
    }

    public long getCardFirstSeenTime() {
        return cardValues.firstSeen;
    }

    public long getGroupRank() {
        return groupValues.rank;
    }

    public int getGroupProducerRank() {
        return groupValues.producerRank;
    }

    public long getGroupFirstSeenTime() {
        return groupValues.firstSeen;
    }

    @Override
    public int compareTo(CardOrder other) {
        // Group values decide first; only when two orders have identical group tuples do the card
        // tuples break the tie.
        int compare = this.groupValues.compareTo(other.groupValues);
        if (compare == 0) {
            compare = this.cardValues.compareTo(other.cardValues);
        }
        return compare;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((cardValues == null) ? 0 : cardValues.hashCode());
        result = prime * result + ((groupValues == null) ? 0 : groupValues.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof CardOrder))
            return false;
        CardOrder other = (CardOrder) obj;
        return Objects.equals(this.cardValues, other.cardValues) && Objects.equals(this.groupValues, other.groupValues);
    }

    @Override
    public String toString() {
        return "CardOrder [cardValues=" + cardValues + ", groupValues=" + groupValues + "]";
    }

    /**
     * A triple whose fields are set only in the constructor; equals and hashCode use all three
     * fields, so they agree with compareTo returning zero.
     */
    private static final class OrderValues implements Comparable<OrderValues> {

        private long rank;
        private int producerRank;
        private long firstSeen;

        private OrderValues() {
        }

        private OrderValues(long rank, int producerRank, long firstSeen) {
            this.rank = rank;
            this.producerRank = producerRank;
            this.firstSeen = firstSeen;
        }

        @Override
        public int compareTo(OrderValues other) {
            // Lower rank and then lower producer rank sort first, but the first-seen comparison is
            // reversed so the more recent entry comes first: with equal ranks, firstSeen 200
            // against 100 gives Long.compare(100, 200) = -1, placing the 200 entry ahead.
            int compare = Long.compare(this.rank, other.rank);
            if (compare == 0) {
                compare = Long.compare(this.producerRank, other.producerRank);
                if (compare == 0) {
                    compare = Long.compare(other.firstSeen, this.firstSeen);
                }
            }
            return compare;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + producerRank;
            // Folds the long into an int the same way Long.hashCode does.
            result = prime * result + (int) (rank ^ (rank >>> 32));
            result = prime * result + (int) (firstSeen ^ (firstSeen >>> 32));
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (!(obj instanceof OrderValues))
                return false;
            OrderValues other = (OrderValues) obj;
            return this.rank == other.rank && this.producerRank == other.producerRank && this.firstSeen == other.firstSeen;
        }

        @Override
        public String toString() {
            return "OrderValues [rank=" + rank + ", pRank=" + producerRank + ", firstSeen=" + firstSeen + "]";
        }

    }

    public static final class Builder {

        private final OrderValues cardValues;
        private OrderValues groupValues;

        public Builder(long rank, int producerRank, long firstSeen) {
            this.cardValues = new OrderValues(rank, producerRank, firstSeen);
        }

        /**
         * Calling this again replaces the earlier group tuple.
         */
        public Builder withGroup(long rank, int producerRank, long firstSeen) {
            this.groupValues = new OrderValues(rank, producerRank, firstSeen);
            return this;
        }

        public CardOrder build() {
            return new CardOrder(this);
        }

    }

}
