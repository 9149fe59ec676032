package com.amazon.firelauncher.metrics;

import android.content.Context;

import com.amazon.firelauncher.channels.ContentChannel;
import com.amazon.firelauncher.templatedatasources.LauncherCard;

/**
 * Creates {@link ExternalCardImpression} objects for a given card.
 */
class CardImpressionFactory {
    /**
     * Order matters: the first factory that returns a non-null impression or ID wins.
     */
    private static final ExternalCardImpression.Factory[] FACTORY_PRECEDENCE = new ExternalCardImpression.Factory[] {
            InsiderCardImpression.factory,
            KsoCardImpression.factory,
    };

    private CardImpressionFactory() {
        // uninhabited, used for namespacing only
    }

    /**
     * Builds a metric for a given card.
     * @return a new {@link ExternalCardImpression} - may be null if unsupported card type.
     */
    static ExternalCardImpression create(final LauncherCard card, final int position, final ContentChannel channel, final Context context, final int columnCount) {
        for (final ExternalCardImpression.Factory factory : FACTORY_PRECEDENCE) {
            final ExternalCardImpression impression = factory.getImpression(card, position, channel, context, columnCount);
            if (impression != null) { return impression; }
        }
        return null;
    }

    /**
     * Returns a unique identifier for the given card.
     * Sponsored tile cards are distinguished by their createTime in addition to producer and card ID.
     * @param card the card to identify
     * @return a unique identifier for the card.
     */
    static String idForCard(final LauncherCard card) {
        // If no factory supplies an ID, the card ID must be non-null, and a sponsored tile also
        // needs a create time.
        for (final ExternalCardImpression.Factory factory : FACTORY_PRECEDENCE) {
            final String id = factory.getId(card);
            if (id != null) {
                // The factory class name prefixes the ID, so equal IDs from different factories
                // stay distinct.
                return factory.getClass().getName() + id;
            }
        }
        // no ID contained within the card or its content
        if (card.getCardId().startsWith("sponsored_tile")) {
            // distinguish each sponsored tile individually
            return card.getProducerId() + card.getCardId() + card.getCreateTime().getTime();
        }
        // Otherwise producer and card ID alone form the key, so cards sharing that pair share one
        // ID.
        return card.getProducerId() + card.getCardId();
    }
}
