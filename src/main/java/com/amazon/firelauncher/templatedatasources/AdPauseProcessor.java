package com.amazon.firelauncher.templatedatasources;

import android.content.Context;

import com.amazon.firelauncher.itemsuppression.AdPauseManager;
import com.amazon.firelauncher.metrics.viewability.UnservedAdSource;
import com.amazon.firelauncher.utils.CardUtils;

/**
 * Processor that simply delegates to an underlying AdPauseManager to determine if an ad should
 * be filtered, and if so, adapts the card's metric reporting info so that metrics
 * indicate that the ad was filtered due to user-initiated AD PAUSE.
 */
public class AdPauseProcessor implements CardDataSource.CardProcessor, UnservedAdSource {

    private final AdPauseManager adPauseManager;

    public AdPauseProcessor(Context context) {
        this(AdPauseManager.getInstance(context));
    }

    /**
     * Takes the manager directly so a caller can supply its own instance instead of the
     * per-context one.
     */
    AdPauseProcessor(final AdPauseManager adPauseManager) {
        this.adPauseManager = adPauseManager;
    }

    @Override
    public LauncherCard processCard(CardDataSource.ProcessingState processingState, LauncherCard card) {
        // Paused cards are not removed. A copy is returned whose metric info carries USER_PAUSED,
        // so the ad is reported as unserved.
        if (adPauseManager.isPaused(card)) {
            return CardUtils.getCopyWithNewMetricReportingInfo(card,
                    CardUtils.getAdaptedMetricReportingInfoCopy(card, getReasonCode().toString()));
        }
        return card;
    }

    @Override
    public ReasonCode getReasonCode() {
        return ReasonCode.USER_PAUSED;
    }
}
