package com.amazon.firelauncher.templatedatasources;

import java.util.List;

/**
 * General interface to support a centralized location for prioritization of cards.
 */
public interface CardPrioritizer {
    /**
     * Returned by getPriorityForCard when the card has no priority.
     */
    int INVALID_PRIORITY = -1;

    /**
     * Get the List of all supported priorities.
     */
    List<Integer> getAllPriorities();

    /**
     * Get the List of higher priorities if exist.
     */
    List<Integer> getHigherPriorities(int priority);

    /**
     * Get the priority for a card if exist.
     * @return the priority if exists, -1 if not found.
     */
    int getPriorityForCard(LauncherCard card);
}
