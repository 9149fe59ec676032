/*
 * Two constant filters that ignore the card entirely: NONE rejects every item and ALL accepts
 * every item, including null.
 */
package com.amazon.firelauncher.channels.filters;

import com.amazon.firelauncher.templatedatasources.Filterable;
import com.amazon.firelauncher.templatedatasources.LauncherCard;

public enum BasicCardFilters implements Filterable.Filter<LauncherCard> {
    NONE {
        @Override
        public boolean shouldAllow(final LauncherCard item) {
            return false;
        }
    },
    ALL {
        @Override
        public boolean shouldAllow(final LauncherCard item) {
            return true;
        }
    }
}
