/*
 * Restricts producer load-time tracking to library section cards. Only section cards are passed on
 * for load-time reporting. track splits the given producer ids: those that already have a section
 * card among the items are reported as loaded at once, and the rest are tracked by the base class.
 */
package com.amazon.firelauncher.metrics;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.templatedatasources.LauncherCard;
import com.amazon.firelauncher.templatedatasources.LibraryCardDataSource;
import com.amazon.firemetrics.MetricReporter;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This handler tracks section cards in the library.
 */
public class LibraryProducerLoadTimeMetricsHandler extends ProducerLoadTimeMetricsHandler {

    private static final String TAG = FireLog.getTag(LibraryProducerLoadTimeMetricsHandler.class);

    public LibraryProducerLoadTimeMetricsHandler(MetricReporter minervaMetricReporter, String producerTrackingTitle) {
        super(minervaMetricReporter, producerTrackingTitle);
    }

    @Override
    protected void reportCardLoadTimeIfNeeded(LauncherCard card) {
        // Cards that are not section cards never produce a load-time report.
        if (LibraryCardDataSource.SectionCardUtils.isSectionCard(card)) {
            super.reportCardLoadTimeIfNeeded(card);
        }
    }

    /**
     * The caller's producerIds set is changed in place: with a section card from producer A and
     * producerIds {A, B}, the set becomes {B}, B is tracked and A is reported loaded.
     */
    public void track(List<LauncherCard> itemsInProducer, Set<String> producerIds) {
        Set<String> realProducers = new HashSet<String>();
        for (LauncherCard card : itemsInProducer) {
            if (LibraryCardDataSource.SectionCardUtils.isSectionCard(card)) {
                realProducers.add(card.getProducerId());
            }
        }

        // Keep only the producers that have no section cards loaded yet
        producerIds.removeAll(realProducers);

        super.track(producerIds);

        // Producers that already have section cards have loaded
        for (String id : realProducers) {
            super.reportLoaded(id);
        }
    }
}
