package com.amazon.firelauncher.templatedatasources;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;

import java.util.Comparator;

/**
 * Comparator for sorting and aggregating {@link LauncherCard}s containing app (install) recommendations. Places
 * Amazon Insider above the rest of the recommendations, and orders the rest by card order.
 */
public class UpNextRecommendationComparator implements Comparator<LauncherCard> {
    private static final String TAG = FireLog.getTag(UpNextRecommendationComparator.class);
    public static final String DELIVERIES_AMAZON_INSIDER = "DELIVERIES_AMAZON_INSIDER";

    @Override
    public int compare(LauncherCard lhs, LauncherCard rhs) {
        // Cannot compare App Deliveries with rest of the cards in Deliveries. Amazon Insider card 
        // will always be restricted to be first in order in the category. 
        if ((lhs.getTarget().equals("DELIVERIES") && !lhs.getCardId().equals(DELIVERIES_AMAZON_INSIDER))
                || (rhs.getTarget().equals("DELIVERIES") && !rhs.getCardId().equals(DELIVERIES_AMAZON_INSIDER))) {
            RuntimeUtils.warnOrDie(TAG, "Should not compare cards in Deliveries, which are not Insider.");
            return 0;
        }
        // The Insider card sorts before any other card.
        if (lhs.getCardId().equals(DELIVERIES_AMAZON_INSIDER)){
            return -1;
        }
        if (rhs.getCardId().equals(DELIVERIES_AMAZON_INSIDER)){
            return 1;
        }
        // All other cards are ordered by ascending card order.
        return lhs.getCardOrder().compareTo(rhs.getCardOrder());
    }
}
