/*
 * Gives each launcher card a priority number from its type as found by CardUtils checks, where a
 * smaller number means a higher priority, and reports which priorities outrank a given one.
 */
package com.amazon.firelauncher.templatedatasources;

import com.amazon.firelauncher.utils.CardUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;

/**
 * Prioritizes cards for the UpNext queue based on card type (marketing with or without flag, ads, recs).
 * A smaller priority value means a higher priority.
 */
public class UpNextCardPrioritizer implements CardPrioritizer {

    final private List<Integer> priorities = new ArrayList<>();

    // Enum for UpNext card types in order of priority (highest to lowest)
    enum UpNextCardType {
        MARKETING_WITH_FLAG,
        ADS,
        MARKETING_WITHOUT_FLAG,
        RECS,
    };

    private EnumMap<UpNextCardType, Integer> contentPriorities = new EnumMap<UpNextCardType, Integer>(
            UpNextCardType.class) {
        {
            put(UpNextCardType.MARKETING_WITH_FLAG, 0);
            put(UpNextCardType.ADS, 1);
            put(UpNextCardType.MARKETING_WITHOUT_FLAG, 2);
            put(UpNextCardType.RECS, 3);
        }
    };

    public UpNextCardPrioritizer() {
        // Matches the four values in contentPriorities. The list stays ascending, so the prefix
        // before a value holds exactly the higher priorities.
        priorities.addAll(Arrays.asList(0, 1, 2, 3));
        Collections.sort(priorities);
    }

    @Override
    public int getPriorityForCard(final LauncherCard card) {
        // Marketing is tested first, so a card that also passes the ads or recs checks still gets
        // a marketing priority.
        if (CardUtils.isMarketingCard(card)) {
            if (CardUtils.isPrioritizedMarketingCard(card)) {
                return contentPriorities.get(UpNextCardType.MARKETING_WITH_FLAG);
            } else {
                return contentPriorities.get(UpNextCardType.MARKETING_WITHOUT_FLAG);
            }
        } else if (CardUtils.isAdsCard(card)) {
            return contentPriorities.get(UpNextCardType.ADS);
        } else if (CardUtils.isRecCard(card)) {
            return contentPriorities.get(UpNextCardType.RECS);
        }

        // Cards of none of these types get -1, which is not in the list, so
        // getHigherPriorities(-1) returns an empty list.
        return -1;
    }

    @Override
    public List<Integer> getAllPriorities() {
        // Returns the internal list itself, not a copy.
        return priorities;
    }

    @Override
    public List<Integer> getHigherPriorities(final int priority) {
        final int index = priorities.indexOf(priority);
        if (index < 0) {
            return Collections.emptyList();
        }
        // Priority 2 is at index 2, so the result is [0, 1]. The sublist is a view backed by the
        // shared list.
        return priorities.subList(0, index);
    }
}
