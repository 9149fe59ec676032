package com.amazon.firelauncher.templatedatasources;

import java.util.List;

/**
 * Interface to query and listen to card changes in the {@link com.amazon.firecard.consumer.CardConsumerClient} target.
 */
public interface CardRepository extends Filterable<LauncherCard> {

    /** Interface to listen to card changes in the {@link CardRepository} */
    interface OnCardsChangedListener {

        /** Called when the entire collection of cards in the repository is reset */
        void onCardsRefreshed(List<LauncherCard> cards);

        /** Called when a list of new cards is added to the repository */
        void onCardsAdded(List<LauncherCard> cards);

        /** Called when a list of cards is removed from the repository. */
        void onCardsRemoved(List<LauncherCard> cards);
    }

    /**
     * Tears down the repository.
     *
     * Repositories can no longer be used once {@link #tearDown()} has been called on them.
     */
    void tearDown();

    /**
     * Tells the repository to re-fetch cards using the underlying source.
     */
    void refresh();

    /** Adds a {@link OnCardsChangedListener} to listen to card changes. */
    void addOnCardsChangedListener(OnCardsChangedListener listener);

    /** Removes a {@link OnCardsChangedListener} from listening to card changes. */
    void removeOnCardsChangedListener(OnCardsChangedListener listener);

    /**
     * Get a card in the repository using a {@link CardKey}.
     *
     * Repository implementations are required to keep track of the lifecycle of {@link LauncherCard} objects that they
     * contain.  Clients querying for cards should always use this method to get card objects, as oppose to
     * caching their own instances.
     *
     * @param key card key
     * @return card contained in the repository or null if an associated card does not exist
     */
    LauncherCard findByKey(CardKey key);

    /**
     * Get a card in the repository using a {@code producerId} and {@code cardId}
     *
     * Repository implementations are required to keep track of the lifecycle of {@link LauncherCard} objects that they
     * contain.  Clients querying for cards should always use this method to get card objects, as oppose to
     * caching their own instances.
     *
     * @param producerId card's producer id
     * @param cardId card's id
     * @return card contained in the repository or null if an associated card does not exist
     */
    LauncherCard findByKey(String producerId,String cardId);

    /**
     * Fetches a card from the repository using its group.
     *
     * This can be used to get cards with a shared-base model that are part of the same group.
     *
     * Repository implementations are not required to support this operation.
     *
     * @param group group used to find the card
     * @return card belonging to the group or null if no card is found or this operation is not supported
     */
    LauncherCard findByGroup(String group);
}
