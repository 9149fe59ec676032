package com.amazon.firelauncher.itemsuppression;

import com.amazon.firelauncher.templatedatasources.LauncherCard;

import java.util.Set;

/**
 * Keeps the items of cards that the user marked "not interested", so the cards can leave them
 * out. Items are named by their item suppression id within a card (producer id and card id).
 */
public interface ItemSuppressionTracker {
    void addSuppression(String cardId, String producerId, String itemSuppressionId);

    void removeSuppressionsForCard(String cardId, String producerId, Set<String> itemSuppressionIds);

    Set<String> getItemSuppressionIdsForCard(LauncherCard launcherCard);

    Set<String> getItemSuppressionIdsForCard(String producerId, String cardId);

    /** Whether items of the card may be suppressed at all. */
    boolean shouldProcessCard(LauncherCard card);

    void registerListener(Listener listener);

    void unregisterListener(Listener listener);

    interface Listener {
        void onSuppressionAdded(String producerId, String cardId, String itemSuppressionId);

        void onSuppressionsRemoved(String producerId, String cardId, Set<String> itemSuppressionIds);
    }
}
