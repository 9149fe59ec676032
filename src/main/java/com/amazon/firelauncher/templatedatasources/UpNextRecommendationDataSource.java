/*
 * Aggregates the Amazon Insider recommendation card from a deliveries data source into an Up Next
 * row. The only way to build one is through create, which runs the constructor and then init. init
 * registers a listener on the deliveries source and applies filters at once. From then on, the
 * base class's shouldProcessCard hook lets only the Insider card through.
 */
package com.amazon.firelauncher.templatedatasources;

import android.content.Context;

import com.amazon.firecard.consumer.CardConsumerClient;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.channels.ContentChannels;

import java.util.Comparator;
import java.util.Set;

/**
 * A data source that monitors the app delivery and Amazon Insider card data sources and aggregates them.
 */
public class UpNextRecommendationDataSource extends BaseUpNextDataSource {
    private static final String TAG = FireLog.getTag(UpNextRecommendationDataSource.class);
    public static final int ASIN_RECENCY_LIMIT = 50;

    private final DataSource.DataSourceListener<LauncherCard> dataSourceListener = new DataSourceListener();
    /** The deliveries data source to aggregate from. */
    private final DataSource<LauncherCard> deliveriesDataSource;

    /** This class must be instantiated through the {@link #create} method. */
    private UpNextRecommendationDataSource(CardConsumerClient cardConsumerClient,
            LauncherCardFactory cardFactory, String target, Comparator<LauncherCard> cardComparator,
            DataSource<LauncherCard> deliveriesDataSource,
            Context context, int cardCount) {
        super(TAG, cardConsumerClient, cardFactory, target, cardComparator, context, cardCount);
        this.deliveriesDataSource = deliveriesDataSource;
    }

    /** Method to construct an instance of this class. */
    public static UpNextRecommendationDataSource create(CardConsumerClient cardConsumerClient,
            LauncherCardFactory cardFactory, String target, Comparator<LauncherCard> cardComparator,
            DataSource<LauncherCard> deliveriesDataSource, Context context, int cardCount) {
        UpNextRecommendationDataSource dataSource = new UpNextRecommendationDataSource(
                cardConsumerClient, cardFactory, target, cardComparator, deliveriesDataSource,
                context, cardCount);
        // Calling init only here, after construction, ensures deliveriesDataSource is assigned
        // before a listener is registered on it or its filters are set.
        dataSource.init();
        return dataSource;
    }

    @Override
    protected void init() {
        super.init();
        // Register for callbacks from data sources.
        deliveriesDataSource.registerListener(dataSourceListener);

        // Applying filters right after registering means an initial refresh runs whenever the new
        // filters differ from the current ones.
        processBasedOnFilter();
    }

    @Override
    public void refreshItems() {
        // The base class refreshes its own items first, then the deliveries source is asked to
        // reload, which reaches this instance through the registered listener.
        super.refreshItems();
        deliveriesDataSource.refreshItems();
    }

    @Override
    public boolean isInitialized() {
        // Initialization is reported only when both this source and the deliveries source it
        // depends on are initialized.
        return super.isInitialized() && deliveriesDataSource.isInitialized();
    }

    @Override
    public void processBasedOnFilter() {
        Set<Filterable.Filter<LauncherCard>> cardFilters = this.filteringStrategy.getCardFilters(context);
        boolean isChanged = setFilters(cardFilters);
        // The non-short-circuit |= always updates the deliveries filters, even when this source's
        // filters already changed. Those filters come from the apps channel strategy rather than
        // this source's strategy. A change on either side triggers one refresh.
        isChanged |= deliveriesDataSource.setFilters(
                ContentChannels.APPS.getFilteringStrategy().getCardFilters(context));
        if (isChanged) {
            refreshItems();
        }
    }

    @Override
    protected boolean shouldProcessCard(LauncherCard card) {
        // Only a card whose id equals the Insider constant is accepted, whatever its target.
        return card.getCardId().equals(UpNextRecommendationComparator.DELIVERIES_AMAZON_INSIDER);
    }
}
