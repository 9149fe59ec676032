/*
 * Filters on a card's required connection status. ONLINE_ONLY hides cards that require "Offline",
 * OFFLINE_ONLY hides cards that require "Online", and any other status, null included, passes
 * both.
 */
package com.amazon.firelauncher.channels.filters;

import com.amazon.firelauncher.templatedatasources.Filterable;
import com.amazon.firelauncher.templatedatasources.LauncherCard;

public enum ConnectionCardFilters implements Filterable.Filter<LauncherCard> {
    ONLINE_ONLY {
        @Override
        public boolean shouldAllow(final LauncherCard card) {
            return !"Offline".equals(card.getRequiredConnectionStatus());
        }
    },
    OFFLINE_ONLY {
        @Override
        public boolean shouldAllow(final LauncherCard card) {
            return !"Online".equals(card.getRequiredConnectionStatus());
        }
    };

    @Override
    public String toString() {
        // Constants with their own bodies are anonymous subclasses, so getDeclaringClass gives the
        // enum's own name, for example ConnectionCardFilters.ONLINE_ONLY.
        return getDeclaringClass().getSimpleName() + "." + name();
    }
}
