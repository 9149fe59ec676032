/*
 * Produces queries that each fetch the cards of a single target through the card consumer client.
 * Each execute makes one client.getCards call with the stored target string and the caller's
 * callback.
 */
package com.amazon.firelauncher.templatedatasources;

import com.amazon.firecard.CardValidationException;
import com.amazon.firecard.consumer.CardConsumerClient;
import com.amazon.firecard.consumer.GetCardsCallback;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;

class SimpleCardQueryFactory implements CardQueryFactory {
    private static final String TAG = FireLog.getTag(SimpleCardQueryFactory.class);

    private final CardConsumerClient client;

    SimpleCardQueryFactory(CardConsumerClient client) {
        this.client = client;
    }

    @Override
    public CardQuery newCardQuery(String target) {
        // Each call returns a new query bound to the given target and this factory's client.
        return new SimpleTargetQuery(client, target);
    }


    private static final class SimpleTargetQuery implements CardQuery {
        private final CardConsumerClient client;
        private final String targetId;

        SimpleTargetQuery(final CardConsumerClient client, final String target) {
            this.client = client;
            this.targetId = target;
        }


        @Override
        public void execute(GetCardsCallback callback) {
            try {
                // A CardValidationException is passed to RuntimeUtils.warnOrDie rather than thrown
                // out of execute.
                client.getCards(targetId, callback);
            } catch (CardValidationException e) {
                RuntimeUtils.warnOrDie(TAG, "Received exception while getting cards", e);
            }
        }
    }
}
