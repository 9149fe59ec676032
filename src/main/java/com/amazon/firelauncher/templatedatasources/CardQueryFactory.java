package com.amazon.firelauncher.templatedatasources;

/**
 * Interface that creates instances of a {@link CardQuery} object for a given target.
 */
interface CardQueryFactory {

    /**
     * Get a {@link CardQuery} used to fetch cards from a given target from the {@link com.amazon.firecard.consumer.CardConsumerClient}
     *
     * @param targetId target queried
     * @return a card query instance
     */
    CardQuery newCardQuery(String targetId);

}
