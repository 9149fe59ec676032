/*
 * Deck info refreshed on a period: gives the deck type and period setting, and checks, records and
 * clears the last sync time.
 */
package com.amazon.firelauncher.reccardproducer.decks;

import com.amazon.firelauncher.reccardproducer.settings.SafeSetting;

public interface PeriodicSyncDeckInfo extends DeckInfo {
    LauncherRecommendationsDeckInfos.DeckType getDeckType();

    SafeSetting<Long> getSyncPeriod();

    boolean hasPeriodElapsed();

    long getLastSyncTime();

    void recordSync();

    void clearLastSyncTime();
}
