package com.amazon.firecard.deviceagent.card;

import android.content.ContentValues;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A policy that enforces that at most 100 Cards with any
 * given {@code producerId/target}  pair can be persisted in the database at the same time.
 */
public class FilterCardNumberLimitPolicy implements CardEvaluator.FilterPolicy {
    private static final String TAG = FireLog.getTag(FilterCardNumberLimitPolicy.class);

    /* package protected */ FilterCardNumberLimitPolicy() { }

    @Override
    public List<ContentValues> filter(final List<ContentValues> unfilteredCards) {
        // A null list passes through as null rather than becoming an empty list.
        return (unfilteredCards != null) ? enforceCardLimit(unfilteredCards) : null;
    }

    /* package protection */ List<ContentValues> enforceCardLimit(
                                  final List<ContentValues> unfilteredCards) {
        if (unfilteredCards == null) {
            return null;
        }

        // Let's sort the cards based on their create time.
        List<ContentValues> cards = new ArrayList<>(unfilteredCards);
        // Sorting oldest first orders each per-key bucket by create_time, so removing index 0
        // drops the oldest card. Null cards and missing create times sort first, so they are
        // dropped first.
        Collections.sort(cards, createTimeComparator);

        // Now we need to go through the Cards and check against the limit
        // and generate a map to verify in the next step.
        Map<String, List<ContentValues>> actionMaps = new HashMap<>();
        for (ContentValues card : cards) {
            // Cards with the same producer_id and target share a bucket. A missing field shows up
            // as "null" in the key.
            String key = generateKey(card);
            List<ContentValues> currentCards = actionMaps.get(key);
            if (currentCards != null) {
                currentCards.add(card);
                // There are too many cards with that key, we need to restricdt the number of cards.
                if (currentCards.size() > 100) {
                    // Each add takes a bucket to at most 101, so one removal keeps it at 100. For
                    // example, 150 cards with one key leave the 100 newest.
                    removeOldestCard(currentCards);
                }
            } else {
                List<ContentValues> cardLists = new ArrayList<>();
                cardLists.add(card);
                actionMaps.put(key, cardLists);
            }
        }

        // Keep the cards that survived the limit, in their original order
        List<ContentValues> filteredCards = new ArrayList<>();
        // Walking the input rather than the sorted copy keeps the caller's order. Every input key
        // was mapped above, so the lookup never returns null.
        for (ContentValues card : unfilteredCards) {
            List<ContentValues> lists = actionMaps.get(generateKey(card));
            // contains uses ContentValues.equals, so a card equal to a kept card also passes even
            // if its own copy was removed.
            if (lists.contains(card)) {
                filteredCards.add(card);
            }
        }
        return filteredCards;
    }

    /* package protected */ void removeOldestCard(final List<ContentValues> contentValues) {
        if (contentValues == null || contentValues.size() == 0) {
            if (FireLog.isLoggable(TAG, Log.WARN)) {
                FireLog.w(TAG, "Cannot remove the oldest cards, invalid input");
            }
            return;
        }
        // Index 0 holds the oldest card because buckets are filled in create_time order.
        contentValues.remove(0);
    }

    private String generateKey(final ContentValues card) {
        if (card == null) {
            return null;
        }
        return card.getAsString("producer_id")
                + "/" + card.getAsString("target");
    }

    /**
     * Nulls sort before everything else, for both cards and create_time values.
     */
    private final Comparator<ContentValues> createTimeComparator = new Comparator<ContentValues>() {
        @Override
        public int compare(final ContentValues card1, final ContentValues card2) {
            if (card1 == null && card2 == null) {
                return 0;
            } else if (card1 == null) {
                return -1;
            } else if (card2 == null) {
                return 1;
            }
            Long ct1 = card1.getAsLong("create_time");
            Long ct2 = card2.getAsLong("create_time");
            if (ct1 == null && ct2 == null) {
                return 0;
            } else if (ct1 == null) {
                return -1;
            } else if (ct2 == null) {
                return 1;
            } else {
                return ct1.compareTo(ct2);
            }
        }
    };
}
