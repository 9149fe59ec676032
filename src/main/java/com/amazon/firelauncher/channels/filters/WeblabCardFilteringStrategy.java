/*
 * Selects which card filters apply according to the treatment a Weblab controller assigns, falling
 * back to the base strategy's filters when there is no controller or the treatment has no filters.
 * Filters are gathered per treatment through the Builder and copied into unmodifiable sets at
 * construction. While the controller is uninitialized the default treatment is used, and a
 * listener registered at most once per event type calls notifyListeners on initialization or
 * update so callers can request filters again.
 */
package com.amazon.firelauncher.channels.filters;

import android.content.Context;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.Initialized;
import com.amazon.firecard.utility.weblab.Weblab;
import com.amazon.firecard.utility.weblab.WeblabController;
import com.amazon.firecard.utility.weblab.WeblabUtils;
import com.amazon.firelauncher.templatedatasources.Filterable;
import com.amazon.firelauncher.templatedatasources.LauncherCard;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Filtering strategy that chooses a set of filters to use based on the
 * assigned weblab treatment.
 */
public class WeblabCardFilteringStrategy extends BaseFilteringStrategy {
    private static final String TAG = FireLog.getTag(WeblabCardFilteringStrategy.class);

    /**
     * One listener per strategy, registered with the controller lazily on the first getCardFilters
     * call.
     */
    private final WeblabListener listener = new WeblabListener();
    private final Weblab weblab;
    /**
     * Immutable, so later changes to the builder's map do not reach a built strategy.
     */
    private final Map<Weblab.Treatment, Set<Filterable.Filter<LauncherCard>>> filters;

    WeblabCardFilteringStrategy(final Weblab weblab,
            final Map<Weblab.Treatment, Set<Filterable.Filter<LauncherCard>>> filters) {
        this.weblab = weblab;
        this.filters = unmodifiableCopy(filters);
    }

    /**
     * Creates a builder for {@link com.amazon.firelauncher.channels.filters.WeblabCardFilteringStrategy WeblabCardFilteringStrategy}
     * @param weblab
     *            the Weblab to use for separating item filters
     * @return the builder
     */
    public static Builder builder(final Weblab weblab) {
        return new Builder(weblab);
    }


    private WeblabCardFilteringStrategy(final Builder builder) {
        this(builder.weblab, builder.filters);
    }

    private static Map<Weblab.Treatment, Set<Filterable.Filter<LauncherCard>>> unmodifiableCopy(
            final Map<Weblab.Treatment, Set<Filterable.Filter<LauncherCard>>> filters) {
        // A null or empty map becomes an empty map, so every treatment then falls back to the base
        // filters.
        if (filters == null || filters.isEmpty()) {
            return Collections.emptyMap();
        } else {
            final Map<Weblab.Treatment, Set<Filterable.Filter<LauncherCard>>> copy = new HashMap<>(filters.size());
            for (final Map.Entry<Weblab.Treatment, Set<Filterable.Filter<LauncherCard>>> entry : filters.entrySet()) {
                // Each set is copied, so additions to the builder's sets after construction are
                // not seen here.
                copy.put(entry.getKey(), Collections.unmodifiableSet(new HashSet<>(entry.getValue())));
            }
            return Collections.unmodifiableMap(copy);
        }
    }


    @Override
    public Set<Filterable.Filter<LauncherCard>> getCardFilters(final Context context) {
        final WeblabController weblabController = WeblabUtils.getWeblabController(context);
        // Without a controller there is no treatment to look up, so the base strategy's filters
        // are used.
        if (weblabController == null) {
            return super.getCardFilters(context);
        }

        // Update registration happens on the first call whether or not the controller is
        // initialized yet.
        listener.registerForUpdatesIfNeeded(weblabController);

        final Weblab.Treatment t;
        if (!weblabController.isInitialized()) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "WeblabController not yet initialized, using default treatment");
            }
            // The default treatment is used here without recording a trigger; only the initialized
            // branch calls the method that records one.
            t = weblab.getDefaultTreatment();
            // Ensures listeners are told once the controller finishes initializing, so the real
            // treatment's filters can be fetched.
            listener.registerForInitializationIfNeeded(weblabController);
        } else {
            t = weblabController.getTreatmentAndRecordTrigger(weblab);
        }

        final Set<Filterable.Filter<LauncherCard>> treatmentFilters = filters.get(t);
        // A treatment with no filters registered in the builder falls back to the base strategy's
        // filters.
        if (treatmentFilters == null) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "No filters found for treatment " + t);
            }
            return super.getCardFilters(context);
        }

        // The returned set is unmodifiable and shared between calls.
        return treatmentFilters;
    }

    /**
     * Listener for weblab updates/initialization events.
     */
    private final class WeblabListener implements Initialized.InitializationListener<WeblabController>,
            WeblabController.UpdateListener {
        /**
         * compareAndSet lets only the first caller register, even when calls race.
         */
        private final AtomicBoolean registeredForInitialization = new AtomicBoolean(false);
        private final AtomicBoolean registeredForUpdates = new AtomicBoolean(false);

        private void registerForInitializationIfNeeded(final WeblabController cntlr) {
            if (registeredForInitialization.compareAndSet(false, true)) {
                cntlr.addInitializationListener(this);
            }
        }
        private void registerForUpdatesIfNeeded(final WeblabController cntlr) {
            if (registeredForUpdates.compareAndSet(false, true)) {
                cntlr.addUpdateListener(this);
            }
        }
        @Override
        public void onInitialized(final WeblabController initializer) {
            // once initialized, treatments should be up to date, so just send an update
            notifyListeners();
        }
        @Override
        public void onUpdated(final WeblabController updater) {
            // treatments may have changed, so notify listeners
            notifyListeners();
        }
    }

    /**
     * Build a {@link WeblabCardFilteringStrategy} step-by-step.
     */
    public static final class Builder {
        private final Weblab weblab;
        /**
         * Collects filters per treatment until build copies them into the strategy.
         */
        private final Map<Weblab.Treatment, Set<Filterable.Filter<LauncherCard>>> filters = new LinkedHashMap<>();

        private Builder(final Weblab weblab) {
            this.weblab = weblab;
        }

        /**
         * @param treatment
         *            the treatment to assign the filter to
         * @param filter
         *            the filter to use for the specified treatment
         * @return the builder
         */
        public Builder withFilterForTreatment(final Weblab.Treatment treatment,
                final Filterable.Filter<LauncherCard> filter) {
            // Adding the same filter twice for treatment T leaves one entry in T's set.
            Set<Filterable.Filter<LauncherCard>> treatmentFilters = filters.get(treatment);
            if (treatmentFilters == null) {
                // use a set to filter duplicates
                treatmentFilters = new LinkedHashSet<>();
                filters.put(treatment, treatmentFilters);
            }
            treatmentFilters.add(filter);
            return this;
        }

        public WeblabCardFilteringStrategy build() {
            // The strategy copies the builder's contents, so further builder calls do not change
            // strategies already built.
            return new WeblabCardFilteringStrategy(this);
        }
    }

}
