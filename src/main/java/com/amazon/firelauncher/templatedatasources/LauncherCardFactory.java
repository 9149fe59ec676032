package com.amazon.firelauncher.templatedatasources;

import com.amazon.firecard.Card;
import com.amazon.firecard.consumer.CardConsumerClient;
import com.amazon.firecard.template.utils.ProcessingException;

/**
 * A factory that will create a {@link LauncherCard} based on a CDA card.
 */
public interface LauncherCardFactory {
    /**
     * Create a launcher card based on a cda card.
     *
     * @param cdaCard the cda card to process
     * @param cdaClient the cda client used to get cards
     * @param queryFactory for creating card queries
     * @return a launcher card.
     * @throws ProcessingException is thrown if the card can not be properly validated or decorated.
     */
    LauncherCard createLauncherCard(Card cdaCard, CardConsumerClient cdaClient, CardQueryFactory queryFactory)
        throws ProcessingException;
}
