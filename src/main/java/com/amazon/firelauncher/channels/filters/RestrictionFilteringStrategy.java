/*
 * Picks one card filter from a restriction provider's state and the recommendation flag, and keeps
 * it current by listening to the provider. The constructor registers with the provider before the
 * first evaluateFilters, and every onRestrictionChanged callback re-evaluates. Listeners are
 * notified only when the resulting set differs from the stored one. finalize unregisters from the
 * provider.
 */
package com.amazon.firelauncher.channels.filters;

import android.content.Context;

import com.amazon.firelauncher.restrictions.RestrictionChangeListener;
import com.amazon.firelauncher.restrictions.RestrictionProvider;
import com.amazon.firelauncher.templatedatasources.Filterable;
import com.amazon.firelauncher.templatedatasources.LauncherCard;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

/*
 * When restricted, filters by content type; if the recommendation parameter is true the
 * recommendation filter is combined with the content type filter.
 */
public class RestrictionFilteringStrategy extends BaseFilteringStrategy implements RestrictionChangeListener {
    private String contentType;
    private RestrictionProvider provider;
    private boolean onlyRecommendation;
    private Set<Filterable.Filter<LauncherCard>> filters;

    public RestrictionFilteringStrategy(final String contentType, final RestrictionProvider provider, final boolean recommendation) {
        // The empty initial set means the first evaluation always differs and notifies.
        this.filters = new LinkedHashSet<>();
        this.contentType = contentType;
        this.provider = provider;
        this.onlyRecommendation = recommendation;
        provider.registerListener(this);
        evaluateFilters();
    }

    @Override
    public Set<Filterable.Filter<LauncherCard>> getCardFilters(final Context context) {
        return filters;
    }

    @Override
    public void onRestrictionChanged() {
        evaluateFilters();
    }

    private void evaluateFilters() {
        // Restricted with the flag set gives the combined filter, restricted without it gives a
        // ContentTypeCardFilter, and unrestricted gives BasicCardFilters.ALL, each wrapped in a
        // singleton set.
        final Set<Filterable.Filter<LauncherCard>> newFilters = Collections.singleton(
                provider.isRestricted() ? onlyRecommendation ? new RecommendationAndContentTypeFilter(contentType) : new ContentTypeCardFilter(contentType)
                    : BasicCardFilters.ALL
        );
        // The difference is computed before the assignment because the field is overwritten on
        // every call, even when nothing changed.
        final boolean shouldTriggerListener = !Objects.equals(newFilters, filters);
        this.filters = newFilters;
        if (shouldTriggerListener) {
            notifyListeners();
        }
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final RestrictionFilteringStrategy that = (RestrictionFilteringStrategy) o;
        if (onlyRecommendation != that.onlyRecommendation) return false;
        if (!contentType.equals(that.contentType)) return false;
        return provider.equals(that.provider);
    }

    @Override
    public int hashCode() {
        // Combines the same three fields that equals compares, with the flag contributing 1 or 0.
        int result = contentType.hashCode();
        result = 31 * result + provider.hashCode();
        result = 31 * result + (onlyRecommendation ? 1 : 0);
        return result;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        provider.unregisterListener(this);
    }

    /**
     * Hands a content type filter and a RecommendationCardFilter to CompositeAndFilter, and gives
     * the result a readable name that carries the content type.
     */
    private static final class RecommendationAndContentTypeFilter extends CompositeAndFilter {
        private final String name;

        RecommendationAndContentTypeFilter(final String contentType) {
            super(new ContentTypeCardFilter(contentType), new RecommendationCardFilter());
            // The name is built once here and returned unchanged by toString.
            this.name = Filterable.Filter.Utils.toString(this, contentType);
        }

        @Override
        public String toString() {
            return this.name;
        }
    }
}
