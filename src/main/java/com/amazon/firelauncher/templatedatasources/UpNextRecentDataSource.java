package com.amazon.firelauncher.templatedatasources;

import android.content.Context;
import android.util.Log;

import com.amazon.firecard.consumer.CardConsumerClient;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.LauncherState;
import com.amazon.firelauncher.Targets;
import com.amazon.firelauncher.appsgrid.deliveries.CardAsinExtractor;
import com.amazon.firelauncher.appsgrid.deliveries.CardExtraAsinExtractor;
import com.amazon.firelauncher.appsgrid.deliveries.CardIdPatternCardAsinExtractor;
import com.amazon.firelauncher.appsgrid.deliveries.PrioritizedAsinExtractor;
import com.amazon.firelauncher.channels.ContentChannels;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A data source that monitors the Recents and Deliveries data sources and provides them
 * aggregated. Of two cards with the same ASIN, only the one that sorts first by the card
 * comparator is kept.
 */
public class UpNextRecentDataSource extends BaseUpNextDataSource {
    private static final String TAG = FireLog.getTag(UpNextRecentDataSource.class);
    /**
     * Passed as the card count limit for the continue-content data source fetched in the
     * constructor.
     */
    public static final int ASIN_RECENCY_LIMIT = 20;

    private final DataSourceListener internalDataSourceListener = new DataSourceListener();
    /** The Recents data source to aggregate from. */
    private final DataSource<LauncherCard> continueContentDataSource;
    /** The deliveries data source. */
    private final DataSource<LauncherCard> newItemsDataSource;
    /** Maps the cardAsin to its corresponding LauncherCard object, used to check for duplicates. */
    private final Map<String, LauncherCard> cardAsinMap;
    /** Utility to extract the cardASIN, used to check for duplicates. */
    private final CardAsinExtractor cardAsinExtractor;
    /** Application context. */
    private final Context context;

    /** This class must be instantiated through the {@link #create} method. */
    private UpNextRecentDataSource(CardConsumerClient cardConsumerClient,
            LauncherCardFactory cardFactory, String target, Comparator<LauncherCard> cardComparator,
            DataSource<LauncherCard> deliveriesDataSource,
            LauncherState.DataSourceAccess dataSourceAccess,
            Context context, int cardCount) {
        super(TAG, cardConsumerClient, cardFactory, target, cardComparator, context, cardCount);
        this.cardAsinMap = new HashMap<>();
        this.cardAsinExtractor = new PrioritizedAsinExtractor(
                new CardExtraAsinExtractor(),
                new CardIdPatternCardAsinExtractor());

        newItemsDataSource = deliveriesDataSource;
        // Uses the same comparator as this source, so cards from both lists rank the same way when
        // they are de-duplicated.
        continueContentDataSource = dataSourceAccess.getDataSource(Targets.CONTINUE_CONTENT,
                cardComparator, ASIN_RECENCY_LIMIT);
        // Keeps the application context, so this long-lived source does not hold on to the
        // shorter-lived context that was passed in.
        this.context = context.getApplicationContext();
    }

    /** Method to construct an instance of this class. */
    public static UpNextRecentDataSource create(CardConsumerClient cardConsumerClient,
            LauncherCardFactory cardFactory, String target, Comparator<LauncherCard> cardComparator,
            DataSource<LauncherCard> deliveriesDataSource,
            LauncherState.DataSourceAccess dataSourceAccess, Context context,
            int cardCountLimit) {
        UpNextRecentDataSource dataSource = new UpNextRecentDataSource(cardConsumerClient,
                cardFactory, target, cardComparator, deliveriesDataSource, dataSourceAccess,
                context, cardCountLimit);
        // init() is called only after the constructor has finished, because it registers listeners
        // and may refresh, which calls overridable methods.
        dataSource.init();
        return dataSource;
    }

    @Override
    protected void init() {
        super.init();
        // Register for callbacks from data sources.
        continueContentDataSource.registerListener(internalDataSourceListener);
        newItemsDataSource.registerListener(internalDataSourceListener);

        // Runs after the listeners are registered, so a refresh caused by new filters reaches this
        // source.
        processBasedOnFilter();
    }

    @Override
    public void addItem(LauncherCard item) {
        super.addItem(item);
        updateAsinMap(item);
    }

    @Override
    public LauncherCard setItem(int position, LauncherCard item) {
        LauncherCard cardToReturn = super.setItem(position, item);
        // Drops the replaced card's ASIN entry first. The put that follows then leaves only the
        // new card's mapping, even when both cards share an ASIN.
        cardAsinMap.remove(cardAsinExtractor.getCardAsin(cardToReturn));
        updateAsinMap(item);
        return cardToReturn;
    }

    @Override
    public LauncherCard removeItem(int position) throws IndexOutOfBoundsException {
        LauncherCard object = super.removeItem(position);
        cardAsinMap.remove(cardAsinExtractor.getCardAsin(object));
        return object;
    }

    /** Updates the cardAsinMap with the given item. */
    private void updateAsinMap(LauncherCard item) {
        // If this card already exists, update the map with the preferred item, and remove the
        // other instance of the card from the cards array.
        item = removeDuplicateCards(item);
        // Must come after removeDuplicateCards. Removing the losing card also removes this ASIN's
        // map entry, and this put restores it with the winning card.
        cardAsinMap.put(cardAsinExtractor.getCardAsin(item), item);
    }

    /**
     * Removes duplicate cards from the underlying data structure, if they exist.
     *
     * @param item the newly added card.
     * @return the card of the two that sorts first by the card comparator.
     */
    private LauncherCard removeDuplicateCards(LauncherCard item) {
        String cardASIN = cardAsinExtractor.getCardAsin(item);
        // If no card with this ASIN is tracked, the new item is kept unchanged.
        LauncherCard oldCard = cardAsinMap.get(cardASIN);
        if (oldCard == null) {
            return item;
        }
        // The card that sorts first is kept. Every later card is removed from the list if it is
        // still there.
        List<LauncherCard> cards = Arrays.asList(item, oldCard);
        Collections.sort(cards, cardComparator);
        LauncherCard mostRecentCard = cards.get(0);

        // Remove the specified cards from the data set.
        for (LauncherCard card : cards.subList(1, cards.size())) {
            // -1 means the card is not currently in the list, so there is nothing to remove.
            int position = findCurrentPosition(new CardKey(card));
            if (position != -1) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Removing duplicate card with card id " + card.getCardId());
                }
                // removeItem also clears the ASIN from cardAsinMap. updateAsinMap puts the ASIN
                // back afterwards.
                removeItem(position);
            }
        }

        return mostRecentCard;
    }

    @Override
    public void refreshItems() {
        super.refreshItems();
        // Refresh both data sources
        continueContentDataSource.refreshItems();
        newItemsDataSource.refreshItems();
    }

    @Override
    public boolean isInitialized() {
        return super.isInitialized() && newItemsDataSource.isInitialized() && continueContentDataSource.isInitialized();
    }

    @Override
    public void processBasedOnFilter() {
        Set<Filterable.Filter<LauncherCard>> cardFilters = this.filteringStrategy.getCardFilters(context);
        boolean isChanged = setFilters(cardFilters);
        // Uses |= rather than || so every source still receives its filters after an earlier one
        // reports a change.
        isChanged |= continueContentDataSource.setFilters(cardFilters);
        // Deliveries are filtered with the APPS channel's filters, not with this source's filters.
        isChanged |= newItemsDataSource.setFilters(
                ContentChannels.APPS.getFilteringStrategy().getCardFilters(context));
        if (isChanged) {
            refreshItems();
        }
    }

    @Override
    protected boolean shouldProcessCard(LauncherCard card) {
        // The Insider card is left out here because UpNextRecommendationDataSource accepts only
        // that card.
        return Targets.CONTINUE_CONTENT.equals(card.getTarget()) ||
                ("DELIVERIES".equals(card.getTarget()) &&
                        !UpNextRecommendationComparator.DELIVERIES_AMAZON_INSIDER.equals(card.getCardId()));
    }
}
