/*
 * Tracks impressions of cards whose CARD_NAME extra is a String that KSOMetricUtils.isKsoWidget
 * accepts, meaning it starts with "pnsc". The shared factory returns null for other cards. For
 * matching cards it reuses the base impression id unchanged and builds the impression with the
 * card's carousel state. Reporting sends the ref marker info as a bundle to the KSO metrics
 * service.
 */
package com.amazon.firelauncher.metrics;

import android.content.Context;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.view.images.extractor.CarouselImageState;
import com.amazon.firecard.view.images.extractor.CarouselStates;
import com.amazon.firelauncher.channels.ContentChannel;
import com.amazon.firelauncher.templatedatasources.LauncherCard;

/**
 * Specific {@link ExternalCardImpression} for Kso.
 */
class KsoCardImpression extends ExternalCardImpression {

    private static final String TAG = FireLog.getTag(KsoCardImpression.class);

    static final ExternalCardImpression.Factory factory = new ExternalCardImpression.Factory() {
            @Override
        public String getId(final LauncherCard card) {
            // Null tells the caller this factory does not apply to the card.
            if (!appliesTo(card)) {
                return null;
            }
            return ExternalCardImpression.factory.getId(card);
        }

        @Override
        public ExternalCardImpression getImpression(
            final LauncherCard card, final int position, final ContentChannel channel,
            final Context context, final int itemCount) {
            if (!appliesTo(card)) {
                return null;
            }
            return new KsoCardImpression(card, position, channel, context, itemCount);
        }

        private boolean appliesTo(final LauncherCard card) {
            Object cardName = card.getExtra("CARD_NAME");
            // A null or non-String CARD_NAME fails this check before the cast is reached.
            if (!(cardName instanceof String)) {
                return false;
            }

            return KSOMetricUtils.isKsoWidget((String) cardName);
        }
    };

    private KsoCardImpression(final LauncherCard card, final int dataSourcePosition, final ContentChannel channel,
                              final Context context, final int itemsShown) {
        super(card, dataSourcePosition, channel, context, itemsShown,
            CarouselImageState.get(CarouselStates.getInstance(), context, card.getUniqueId(),
                card.getFirstTemplate()));
    }


    @Override
    protected void doReportMetric(final Context context) {
        // The bundle comes from the base class's ref marker info and is sent through
        // KSOMetricUtils. That call starts the KSO metrics service and only logs if the start
        // throws IllegalStateException.
        KSOMetricUtils.sendMetricEvent(context, getRefMarkerInfo().toBundle());
    }
}
