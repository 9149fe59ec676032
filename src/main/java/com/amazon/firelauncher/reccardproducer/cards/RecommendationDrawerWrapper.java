/*
 * Pairs a recommendation with the id of the drawer that shows its details, if any.
 */
package com.amazon.firelauncher.reccardproducer.cards;

import com.amazon.firecard.Card;
import com.amazon.kindle.p13n.model.Recommendation;

public final class RecommendationDrawerWrapper {
    private final Recommendation recommendation;
    private final String detailsId;

    public RecommendationDrawerWrapper(final Recommendation recommendation) {
        this(recommendation, (String) null);
    }

    public RecommendationDrawerWrapper(final Recommendation recommendation, final Card card) {
        // The details id is the card's producer id and card id joined by a colon.
        this(recommendation, String.format("%s:%s", card.getProducerId(), card.getCardId()));
    }

    RecommendationDrawerWrapper(final Recommendation recommendation, final String detailsId) {
        this.recommendation = recommendation;
        this.detailsId = detailsId;
    }

    public Recommendation getRecommendation() {
        return recommendation;
    }

    public String getDetailsId() {
        return detailsId;
    }

    /**
     * A recommendation wrapped without a card has a null details id and so no drawer.
     */
    public boolean hasDrawer() {
        return detailsId != null;
    }
}
