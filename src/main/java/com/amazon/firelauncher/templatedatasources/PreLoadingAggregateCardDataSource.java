/*
 * Feeds an aggregate card source from one query that fetches the parent target together with all
 * of its "target/…" sub-targets. onRefreshItems records the refresh id in ongoingRefreshes, and
 * onStartProcessing later removes it. If the id was present, it installs a
 * PreLoadedCardQueryFactory over the cards just received; otherwise it installs a
 * SimpleCardQueryFactory that queries each target on its own. Each pre-loaded query serves its
 * stored list once, then falls back to the real query.
 */
package com.amazon.firelauncher.templatedatasources;

import android.content.Context;
import android.util.Log;

import com.amazon.firecard.Card;
import com.amazon.firecard.CardValidationException;
import com.amazon.firecard.consumer.CardConsumerClient;
import com.amazon.firecard.consumer.GetCardsCallback;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;

public class PreLoadingAggregateCardDataSource extends AggregateCardDataSource {
    private static final String TAG = FireLog.getTag(PreLoadingAggregateCardDataSource.class);

    private final CardConsumerClient cardClient;

    /**
     * Ids of the refresh operations that are in progress, so that each refresh
     * uses the pre-loaded cards of its own operation.
     */
    private final Set<Object> ongoingRefreshes = Collections.newSetFromMap(new ConcurrentHashMap<>());

    /**
     * The aggregating factory is the superclass's starting query factory, so the top-level query
     * matches the target and its sub-targets. The raw client is kept for the per-target fallback
     * factory.
     */
    public PreLoadingAggregateCardDataSource(CardConsumerClient client, LauncherCardFactory cardFactory, String targetId,
                                             Comparator<LauncherCard> cardComparator, Context context, int unsortedCacheSize) {
        super(client,
                cardFactory,
                new AggregatingCardQueryFactory(client),
                targetId,
                cardComparator,
                context,
                unsortedCacheSize);

        this.cardClient = client;
    }

    @Override
    protected void onRefreshItems(Object id) {
        // Each recorded id lets exactly one later onStartProcessing for that operation pick the
        // pre-loaded path, because that call removes it.
        super.onRefreshItems(id);

        ongoingRefreshes.add(id);
    }

    @Override
    protected void onStartProcessing(ProcessingState ps,
                                     List<Card> newCards) {
        // The pre-loaded factory wraps the factory currently set on ps, so its queries can still
        // reach the client once their stored list is used up.
        super.onStartProcessing(ps, newCards);

        // An operation started by a refresh reuses the cards it already received for its child
        // queries; any other operation queries the client directly per target.
        ps.setCardQueryFactory(ongoingRefreshes.remove(ps.operationId())
                                       ? PreLoadedCardQueryFactory.forTarget(getTargetId(), ps.cardQueryFactory(), newCards)
                                       : new SimpleCardQueryFactory(cardClient));
    }

    private static final class AggregatingCardQueryFactory implements CardQueryFactory {
        private static final String TAG = FireLog.getTag(AggregatingCardQueryFactory.class);

        private final CardConsumerClient client;

        AggregatingCardQueryFactory(final CardConsumerClient client) {
            this.client = client;
        }

        public CardQuery newCardQuery(final String target) {
            return new Query(target, client);
        }

        private static final class Query implements CardQuery {
            private final String[] targetSelectionArgs;
            private final CardConsumerClient client;

            Query(final String target, final CardConsumerClient client) {
                // The second argument is a LIKE pattern: for target "home" it becomes "home/%",
                // matching "home/a" and "home/a/b" but not "homework". The "%%" in the format
                // string yields a literal percent sign.
                targetSelectionArgs = new String[] {target, String.format("%s%s%%", target, "/")};
                this.client = client;
            }

            @Override
            public void execute(GetCardsCallback callback) {
                try {
                    client.getCards("target=? OR target LIKE ?",
                                    targetSelectionArgs,
                                    "target ASC",
                                    callback);
                } catch (CardValidationException e) {
                    RuntimeUtils.warnOrDie(TAG, "Received exception while getting cards", e);
                }
            }
        }
    }

    private static final class PreLoadedCardQueryFactory implements CardQueryFactory {
        private static final String TAG = FireLog.getTag(PreLoadedCardQueryFactory.class);

        private final CardQueryFactory base;
        private final List<Card> preLoadedCards;

        /**
         * Keeps only cards whose target differs from the given one, dropping the parent's own
         * cards and keeping sub-target cards. For target "home" with cards at "home" and "home/x",
         * only the "home/x" card is kept. A null list stays null, so every query goes straight to
         * the real one.
         */
        static PreLoadedCardQueryFactory forTarget(String target, CardQueryFactory base, List<Card> cards) {
            List<Card> filtered = null;
            if (cards != null) {
                filtered = new ArrayList<>(cards.size());
                for (Card c : cards) {
                    if (!Objects.equals(target, c.getTarget()))
                        filtered.add(c);
                }
            }
            return new PreLoadedCardQueryFactory(base, filtered);
        }

        PreLoadedCardQueryFactory(CardQueryFactory base, List<Card> preLoadedCards) {
            this.base = Objects.requireNonNull(base);
            this.preLoadedCards = preLoadedCards;
        }

        @Override
        public CardQuery newCardQuery(String target) {
            // Every query made here shares the same filtered list, paired with a fresh query from
            // the base factory.
            return new Query(base.newCardQuery(target), preLoadedCards);
        }

        private static final class Query implements CardQuery {
            private final CardQuery real;
            private final Queue<List<Card>> preLoadedCards;

            Query(CardQuery real, List<Card> preLoadedCards) {
                this.real = real;
                // A capacity-one queue holds the list, or nothing when it is null, so the list can
                // be taken out at most once.
                this.preLoadedCards = new ArrayBlockingQueue<>(1, false,
                                                               preLoadedCards == null
                                                               ? Collections.emptyList()
                                                               : Collections.singleton(preLoadedCards));
            }

            @Override
            public void execute(GetCardsCallback callback) {
                // poll empties the queue, so only the first execute gets the pre-loaded list.
                // Later calls, or any call with no stored list, run the real query with the same
                // callback.
                List<Card> cards = preLoadedCards.poll();

                if (cards != null) {

                    if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                        FireLog.d(TAG, "using pre-loaded cards");
                    }

                    callback.onCardsReceived(cards);

                } else {

                    if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                        FireLog.d(TAG, "real CDA query");
                    }

                    real.execute(callback);
                }
            }
        }
    }
}
