package com.amazon.firelauncher.channels.filters;

import com.amazon.firelauncher.templatedatasources.Filterable;
import com.amazon.firelauncher.templatedatasources.LauncherCard;
import com.amazon.firelauncher.utils.CardUtils;

/**
 * Filter to remove recommendation cards.
 */
public class RecommendationCardFilter implements Filterable.Filter<LauncherCard> {

    /**
     * Allows only cards that are not recommendation cards to pass through the filter.
     *
     * @param launcherCard Card to check if recommendation
     * @return false if the card is a recommendation card, true otherwise.
     */
    @Override
    public boolean shouldAllow(final LauncherCard launcherCard) {
        // Drops a card exactly when CardUtils.isRecCard is true for it.
        return !CardUtils.isRecCard(launcherCard);
    }

    /**
     * Equality is inherited from Object, so two instances never compare equal inside a filter set.
     */
    @Override
    public String toString() {
        return Filterable.Filter.Utils.toString(this);
    }
}
