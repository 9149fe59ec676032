package com.amazon.firecard.deviceagent.card;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.List;

/**
 * A policy that filters cards known to the DeviceAgent on the basis of their targets. {@link #filter}
 * will only pass cards that match {@code requestTarget}
 */
public class FilterTargetPolicy implements CardEvaluator.FilterPolicy {
    private String requestTarget;

    /**
     * Creates a new target-based {@link CardEvaluator.FilterPolicy}.
     *
     * @param requestTarget the target that passing cards must match
     */
    public FilterTargetPolicy(final String requestTarget) {
        this.requestTarget = requestTarget;
    }

    @Override
    public List<ContentValues> filter(final List<ContentValues> unfilteredCards) {
        // Always returns a new list, empty for null or empty input.
        List<ContentValues> cards = new ArrayList<>();

        if (unfilteredCards == null || unfilteredCards.isEmpty()) {
            return cards;
        }

        for (ContentValues card : unfilteredCards) {
            // Cards with no target never pass, even when requestTarget is null. Matching is exact
            // and case-sensitive.
            if (card.getAsString("target") != null
                    && card.getAsString("target").equals(requestTarget)) {
                cards.add(card);
            }
        }

        return cards;
    }
}
