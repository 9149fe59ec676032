/*
 * Hides specific card instances that callers exclude, identifying each one by its card key plus
 * its creation time. A later card with the same key but a different creation time shows again.
 * Exclusions sit in a bounded, insertion-ordered set that evicts its oldest entry once the cap is
 * passed. The filter set is fixed at construction and listener registration does nothing, so
 * exclusions raise no change events.
 */
package com.amazon.firelauncher.channels.filters;

import android.content.Context;

import com.amazon.firelauncher.legacy.FilteringStrategy;
import com.amazon.firelauncher.templatedatasources.CardKey;
import com.amazon.firelauncher.templatedatasources.Filterable;
import com.amazon.firelauncher.templatedatasources.LauncherCard;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class CardInstanceFilteringStrategy implements FilteringStrategy {
    private static class InstanceKey {
        private final CardKey cardKey;
        private final long creationTime;

        InstanceKey(LauncherCard card) {
            this.cardKey = new CardKey(card);
            // A card without a creation time uses -1, so all such cards with equal keys count as
            // the same instance.
            this.creationTime = card.getCreateTime() != null ? card.getCreateTime().getTime() : -1;
        }

        @Override
        public boolean equals(final Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof InstanceKey)) {
                return false;
            }
            InstanceKey that = (InstanceKey) other;
            return creationTime == that.creationTime && cardKey.equals(that.cardKey);
        }

        @Override
        public int hashCode() {
            return Objects.hash(cardKey, creationTime);
        }
    }

    public static class CardInstanceExclusionFilter implements Filterable.Filter<LauncherCard> {
        private final Set<InstanceKey> excluded;

        public CardInstanceExclusionFilter(final int cacheSize) {
            // Initial capacity is one above the cap. removeEldestEntry runs after each insert, so
            // with cacheSize 100 the 101st distinct exclusion evicts the first. Re-adding a key
            // that is already present does not refresh its position.
            excluded = Collections.newSetFromMap(new LinkedHashMap<InstanceKey, Boolean>(cacheSize + 1) {
                @Override
                protected boolean removeEldestEntry(final Map.Entry eldest) {
                    return size() > cacheSize;
                }
            });
        }

        public void exclude(LauncherCard card) {
            excluded.add(new InstanceKey(card));
        }

        @Override
        public boolean shouldAllow(LauncherCard item) {
            // Builds a fresh key for each check, so a match depends on key equality, not on the
            // card object.
            return !excluded.contains(new InstanceKey(item));
        }
    }

    private final CardInstanceExclusionFilter filter;
    private final Set<Filterable.Filter<LauncherCard>> filters;

    public CardInstanceFilteringStrategy() {
        // Remembers up to 100 exclusions by default.
        this(100);
    }

    public void exclude(LauncherCard card) {
        this.filter.exclude(card);
    }

    public CardInstanceFilteringStrategy(final int cacheSize) {
        this.filter = new CardInstanceExclusionFilter(cacheSize);
        this.filters = Collections.singleton(filter);
    }

    @Override
    public void registerListener(final FilterSetChangeListener listener) {

    }

    @Override
    public void unregisterListener(FilterSetChangeListener listener) {

    }

    @Override
    public Set<Filterable.Filter<LauncherCard>> getCardFilters(final Context context) {
        return filters;
    }
}
