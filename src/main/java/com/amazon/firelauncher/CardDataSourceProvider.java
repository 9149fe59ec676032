package com.amazon.firelauncher;

import android.content.Context;

import androidx.annotation.NonNull;

import com.amazon.firecard.consumer.CardConsumerClient;
import com.amazon.firelauncher.channels.ContentChannel;
import com.amazon.firelauncher.templatedatasources.DataSource;
import com.amazon.firelauncher.templatedatasources.EmptyFilteredCardDataSource;
import com.amazon.firelauncher.templatedatasources.LauncherCard;
import com.amazon.firelauncher.templatedatasources.LauncherCardFactory;
import com.amazon.firelauncher.templatedatasources.LibrarySectionAggregateCardDataSource;
import com.amazon.firelauncher.templatedatasources.LibrarySectionCardComparator;
import com.amazon.firelauncher.templatedatasources.PreLoadingAggregateCardDataSource;

import java.util.Comparator;

/**
 * CardDataSourceProvider helps with getting data source for a channel
 */

public class CardDataSourceProvider {

    /**
     * Gets a card datasource for a content channel
     * @param contentChannel the content channel to create data sources for
     */
    @NonNull
    public static DataSource<LauncherCard> getDataSource(final ContentChannel contentChannel,
                                                         final CardConsumerClient cardConsumerClient,
                                                         final LauncherCardFactory cardFactory,
                                                         final Context context) {
        // Delegates with the channel's target id, comparator and card limit.
        return getDataSource(contentChannel.getTargetId(), contentChannel.getComparator(), contentChannel.getCardLimit(), cardConsumerClient, cardFactory, context);
    }

    /**
     * This function gets a data source based on the targetId, comparator and card limit
     */
    @NonNull
    public static DataSource<LauncherCard> getDataSource(final String targetId,
                                                         final Comparator<LauncherCard> comparator,
                                                         final int cardLimit,
                                                         final CardConsumerClient cardConsumerClient,
                                                         final LauncherCardFactory cardFactory,
                                                         final Context context) {
        //Set a preloading aggregate data source as the default
        DataSource<LauncherCard> dataSource = new PreLoadingAggregateCardDataSource(cardConsumerClient,
                cardFactory, targetId, comparator, context, cardLimit);

        // The data source depends on the target id. Ids starting with "UP_NEXT", and "DELIVERIES",
        // keep the preloading source unwrapped. "LIBRARY" is replaced outright. Any other id is
        // wrapped to filter empty results. A null targetId throws here.
        if (targetId.startsWith("UP_NEXT")) {
            // No need to wrap the up NEXT channels
        } else if (targetId.equals("LIBRARY")) {
            // The comparator argument is ignored for LIBRARY; the section comparator is used
            // instead.
            dataSource = LibrarySectionAggregateCardDataSource.create(cardConsumerClient,
                    cardFactory, targetId, new LibrarySectionCardComparator(), cardLimit, context);
        } else if (targetId.equals("DELIVERIES")) {
            //No need to wrap the deliveries channel
        } else {
            dataSource = EmptyFilteredCardDataSource.wrap(dataSource);
        }

        // Every branch passes through the override last, so an override sees the fully built
        // source.
        return getDataSourceWithOverrides(dataSource);
    }

    /**
     * Check whether there is an override set for creating data sources
     */
    public static boolean hasOverride() {
        return dataSourceCreatorOverride != null;
    }

    /**
     * Override data source creation
     */
    public interface CardDataSourceOverrideCreator {
        /**
         *
         * @param dataSource data source originally intended to be generated from ContentChannel
         * @return data source to use instead
         */
        DataSource<LauncherCard> getCardDataSource(DataSource<LauncherCard> dataSource);
    }

    /**
     * Static and shared by all callers, with no synchronization. Null means no override.
     */
    private static CardDataSourceOverrideCreator dataSourceCreatorOverride;

    /**
     * Wraps dataSource with any overrides
     * @return data source
     */
    public static DataSource<LauncherCard> getDataSourceWithOverrides(final DataSource<LauncherCard> dataSource) {
        if (hasOverride()) {
            // The creator receives the built source and may return it, wrap it, or replace it.
            return dataSourceCreatorOverride.getCardDataSource(dataSource);
        }
        return dataSource;
    }

    /**
     * Override a cardDataSourceCreator.
     * @param cardDataSourceCreator creator to be used for creating data source
     */
    public static void setDataSourceCreatorOverride(final CardDataSourceOverrideCreator cardDataSourceCreator) {
        // Passing null clears the override.
        CardDataSourceProvider.dataSourceCreatorOverride = cardDataSourceCreator;
    }
}
