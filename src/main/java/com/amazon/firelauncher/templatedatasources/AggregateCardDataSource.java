/*
 * Makes each aggregate card that passes through this card data source report back to it. During
 * processing, a card processor added after the superclass's processors does three things to each
 * aggregate card: it registers this data source's aggregation listener, gives the card the data
 * source's current filters, and refreshes the card's items. When an aggregate later reaggregates,
 * the listener calls onReaggregation, which sends an update for the card's current position. When
 * a card is replaced, an empty new aggregate receives copies of the old aggregate's children.
 */
package com.amazon.firelauncher.templatedatasources;

import android.content.Context;
import android.util.Log;

import com.amazon.firecard.Card;
import com.amazon.firecard.consumer.CardConsumerClient;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;

import java.util.Comparator;
import java.util.List;
import java.util.Objects;

/**
 * A card data source that keeps its {@link AggregateLauncherCard} instances filtered and notifies updates when
 * they reaggregate.
 */
public class AggregateCardDataSource extends CardDataSource {
    private static final String TAG = FireLog.getTag(AggregateCardDataSource.class);

    private final AggregateLauncherCard.AggregationListener aggregationListener = new AggregateLauncherCard.AggregationListener() {
        @Override
        public void onReaggregation(final LauncherCard oldCard, final LauncherCard newCard) {
            AggregateCardDataSource.this.onReaggregation(oldCard, newCard);
        }
    };

    /**
     * Returns every card unchanged. For aggregates, the filters are set before refreshItems, so
     * the refresh runs with this data source's filters already in place.
     */
    final CardProcessor aggregateCardProcessor = new CardProcessor() {
        @Override
        public LauncherCard processCard(final ProcessingState processingState, final LauncherCard launcherCard) {
            if (launcherCard instanceof AggregateLauncherCard) {
                AggregateLauncherCard aggregate = (AggregateLauncherCard) launcherCard;
                aggregate.registerListener(aggregationListener);
                aggregate.setFilters(getFilters());
                aggregate.refreshItems();
            }
            return launcherCard;
        }
    };

    AggregateCardDataSource(final CardConsumerClient jungardClient,
                            final LauncherCardFactory cardFactory,
                            final CardQueryFactory cardQueryFactory,
                            final String targetId,
                            final Comparator<LauncherCard> cardComparator,
                            final Context applicationContext,
                            final int limit) {
        super(jungardClient, cardFactory, cardQueryFactory, targetId, cardComparator, applicationContext, limit);
    }

    @Override
    protected void onStartProcessing(final ProcessingState processingState, final List<Card> cardsToProcess) {
        super.onStartProcessing(processingState, cardsToProcess);

        // Added after the processors set up by the superclass
        processingState.addCardProcessor(aggregateCardProcessor);
    }

    void onReaggregation(final LauncherCard oldCard, final LauncherCard newCard) {
        CardKey k = new CardKey(newCard);

        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, String.format("onReaggregation: aggregate card %s updated", RuntimeUtils.obscure(k)));
        }

        // Looks up the card by the key built from newCard. A result of -1 means the card is no
        // longer in the data set, so nothing is sent.
        int position = findCurrentPosition(k);
        if (position == -1) {
            if (FireLog.isLoggable(TAG, Log.WARN)) {
                FireLog.w(TAG, String.format("Card %s not in data set in onReaggregation()", RuntimeUtils.obscure(k)));
            }
            return;
        }

        // The item stored at that position must equal newCard under Objects.equals. Otherwise the
        // update is dropped, so listeners are never told about a card the data set doesn't hold.
        if (!Objects.equals(getItem(position), newCard)) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, String.format("Card %s in data set is a different instance in onReaggregation()", RuntimeUtils.obscure(k)));
            }
            return;
        }

        // The same position is passed as both old and new index, because reaggregation changes the
        // card's contents and not its place in the list.
        notifyOnUpdated(oldCard, newCard, position, position);
    }

    @Override
    void updateBeforeReplacing(LauncherCard newCard, LauncherCard oldCard) {
        // Old children are carried over only when both cards are aggregates and the new one has no
        // children yet. Each child is added as a copy(), so the replacement starts with the old
        // card's children instead of none.
        if ((oldCard instanceof AggregateLauncherCard) && (newCard instanceof AggregateLauncherCard)) {
            AggregateLauncherCard newAggregate = (AggregateLauncherCard) newCard;
            if (newAggregate.getItems().isEmpty()) {
                List<LauncherCard> oldItems = ((AggregateLauncherCard) oldCard).getItems();
                for (LauncherCard item : oldItems) {
                    newAggregate.addItem(item.copy());
                }
            }
        }
    }
}
