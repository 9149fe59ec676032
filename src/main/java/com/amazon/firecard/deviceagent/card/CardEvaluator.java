package com.amazon.firecard.deviceagent.card;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.List;

/**
 * Given a List of raw Cards, produces a filtered set of Cards by applying the
 * {@link CardEvaluator.FilterPolicy FilterPolicies} provided at it's construction.
 */
public class CardEvaluator {
    private final List<FilterPolicy> policies;

    /**
     * Creates a new CardEvaluator. The provided policy list is used, in order, to filter Cards
     * provided to {@link CardEvaluator#evaluate(List)} calls.
     *
     * @param policies the List of FilterPolicies to apply to input Cards
     * @throws IllegalArgumentException when the provided List of policies is null
     */
    public CardEvaluator(final List<FilterPolicy> policies) {
        if (policies == null) {
            throw new IllegalArgumentException("Cannot provide null policies.");
        }
        // Copied so later changes to the caller's list do not alter which policies run.
        this.policies = new ArrayList<>(policies);
    }

    /**
     * Evaluates the provided unfiltered Cards against the policies provided at construction.
     *
     * @param unfilteredCards the raw set of manufactured Cards to be filtered
     * @return the Cards that pass the policies applied at construction time
     */
    public List<ContentValues> evaluate(
            final List<ContentValues> unfilteredCards) {
        // Copied first so a policy that changes its input never touches the caller's list. A null
        // input throws NullPointerException here.
        List<ContentValues> filteredCards = new ArrayList<>(unfilteredCards);
        for (FilterPolicy policy : policies) {
            // Each policy sees the previous policy's output, so list order matters. A count limit
            // placed before the expiry filter would count cards that are then dropped as expired.
            filteredCards = policy.filter(filteredCards);
        }
        // With no policies this is an unchanged copy of the input.
        return filteredCards;
    }

    /**
     * Interface for filter policies to be applied by a {@link CardEvaluator}. Implementing
     * these policies is generic and has few assumptions about the input or output List of
     * manufactured Cards.
     */
    public interface FilterPolicy {
        /**
         * Filters the provided Cards according to this {@link FilterPolicy}. This method is
         * allowed to return references to the original input List if it did not filter any of
         * the Cards provided.
         *
         * @param unfilteredCards the unfiltered manufactured Cards to filter
         *
         * @return the Cards that pass this FilterPolicy
         */
        List<ContentValues> filter(List<ContentValues> unfilteredCards);
    }
}
