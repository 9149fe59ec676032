package com.amazon.firelauncher.search;

import com.amazon.firelauncher.metrics.MetricsComponent;
import com.amazon.firelauncher.metrics.MetricsConfig;

import java.util.List;

/**
 * Controller to manage the visibility and behavior of the search UI.
 */
public interface SearchWidgetController {
    /**
     * Called after a search has been launched through the widget.
     */
    interface OnSearchOpenedListener {
        void onSearchOpened();
    }

    /** Initialize the search widget. */
    void init();

    /** Destroy the search widget. */
    void destroy();

    /** Show the search widget. */
    void showSearchView();

    /**
     * Open the search UI using the provided preferred search specifier.
     *
     * @param preferredSearch preferred search specifier
     * @return true if the search was performed or false otherwise
     */
    boolean openSearch(int preferredSearch);

    /** Hide the search widget. */
    void hideSearchView();

    /** Pause behavior of search widget. */
    void pause();

    /**
     * Resume behavior of search widget.
     *
     * @param preferredSearch preferred search specifier
     */
    void resume(int preferredSearch);

    /**
     * Update the search text.
     *
     * @param preferredSearch   preferred search specifier
     * @param firstUpdate true if this is the initial update in the app lifecycle or false otherwise
     */
    void updateSearch(int preferredSearch, boolean firstUpdate);

    /**
     * Set translation for slipping and sliding the search out of view.
     *
     * @param translation amount to translate
     */
    void setTranslation(float translation);

    /**
     * Set a specifier for a search.
     *
     * @param searchSpecs {@link List} of search specifiers
     */
    void setSearchSpecs(List<SearchSpec> searchSpecs);

    /**
     * Set an {@link OnSearchOpenedListener} to respond to openSearch events.
     *
     * @param onSearchOpenedListener {@link OnSearchOpenedListener} to set
     */
    void setOnSearchOpenedListener(OnSearchOpenedListener onSearchOpenedListener);

    /**
     * Class for holding information on specific searches.
     */
    final class SearchSpec {
        /**
         * Keys the hint lookup and the weblab check for this search.
         */
        final String target;
        /**
         * The fallback text, shown when no hint is configured for target.
         */
        final String displayText;
        final MetricsComponent metricComponent;
        final MetricsConfig metricsConfig;

        /**
         * Values are stored as given, with no null checks. The fields are final, so a spec never
         * changes after construction.
         */
        public SearchSpec(final String target,
                          final String displayText,
                          final MetricsComponent metricComponent,
                          final MetricsConfig metricsConfig) {
            this.target = target;
            this.displayText = displayText;
            this.metricComponent = metricComponent;
            this.metricsConfig = metricsConfig;
        }
    }
}
