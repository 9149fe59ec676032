package com.amazon.firelauncher.channels.filters;

/**
 * Simple strategy that uses {@link SharedPrefFilteringStrategy} to toggle recommendation cards
 */
public class SharedPrefRecommendationFilteringStrategy extends SharedPrefFilteringStrategy {

    public SharedPrefRecommendationFilteringStrategy() {
        // Recommendations show by default. Turning the preference off hides recommendation cards.
        super("pref_recommendations", true, new RecommendationCardFilter());
    }
}
