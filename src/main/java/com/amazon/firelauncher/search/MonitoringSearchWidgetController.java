/*
 * Chooses the inner search controller from the search app widget state and forwards every call to
 * it. init registers a state listener and applies the state passed back by registration as a cold
 * start; later changes arrive through that listener. Each accepted change tears down the old
 * controller and builds a replacement. A null state gives the loading placeholder, and an enabled
 * state gives a hosted app widget. A disabled state, or a failure while hosting, gives the native
 * search bar, and a metric is recorded for the choice. The stored listener, specs and current page
 * are carried over to each replacement. init must run before any forwarded call, because
 * controller is first assigned during init.
 */
package com.amazon.firelauncher.search;

import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.channels.ContentChannels;
import com.amazon.firelauncher.config.features.WeblabConfigurableFeature;
import com.amazon.firelauncher.metrics.MetricsComponent;
import com.amazon.firelauncher.utils.Utils;
import com.amazon.firelauncher.view.SearchWidgetHostLayout;
import com.amazon.firemetrics.EventMetric;
import com.amazon.firemetrics.MetricReporter;
import com.amazon.firemetrics.MetricsValidationException;

import java.util.List;

/**
 * Watches for changes in app widget state to provide either a platform search app widget or
 * the legacy search (or loading) widget.
 *
 * Reports to metrics based on the state of the search app widget.
 */
public final class MonitoringSearchWidgetController implements SearchWidgetController {
    private static final String TAG = FireLog.getTag(MonitoringSearchWidgetController.class);

    private final SearchWidgetHostLayout rootView;
    private final SearchAppWidgetManager widgetManager;
    private final WeblabConfigurableFeature.SearchHintWeblabFeature searchHintFeature;
    private final MetricReporter minervaMetricReporter;

    /**
     * The controller all calls are forwarded to. It is null until init and replaced on each
     * accepted state change.
     */
    @Nullable private SearchWidgetController controller;

    /**
     * Kept so that each replacement controller receives the same specs; it stays null until
     * setSearchSpecs runs.
     */
    @Nullable private List<SearchSpec> searchSpecs;

    /**
     * Outer listener. Inner controllers get forwardingOpenListener instead, so swapping
     * controllers never needs to pass this along.
     */
    @Nullable private OnSearchOpenedListener listener;

    /**
     * Last page seen by resume, openSearch or updateSearch, used to bring a replacement controller
     * up to date.
     */
    private int currPage;

    public MonitoringSearchWidgetController(final SearchWidgetHostLayout searchWidgetHostLayout,
                                            final SearchAppWidgetManager searchAppWidgetManager,
                                            final WeblabConfigurableFeature.SearchHintWeblabFeature searchHintFeature,
                                            final MetricReporter minervaMetricReporter) {
        this.rootView = searchWidgetHostLayout;
        this.widgetManager = searchAppWidgetManager;
        this.searchHintFeature = searchHintFeature;
        this.minervaMetricReporter = minervaMetricReporter;
        // The default page is "For You" page.
        this.currPage = ContentChannels.FOR_YOU.getPosition();
    }

    @Override
    public void init() {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "init()");
        }
        // Whatever registration hands back is handled as the first state, with isLauncherColdStart
        // true.
        handleAppWidgetStateChange(widgetManager.registerSearchAppWidgetChangeListener(stateChangeListener), true);
    }

    private void forwardOnSearchOpened() {
        if (listener != null) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Forwarding onSearchOpened()");
            }
            listener.onSearchOpened();
        } else {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Null listener, not forwarding onSearchOpened()");
            }
        }
    }

    /**
     * The single listener given to every inner controller. It reads listener when a search opens,
     * so a listener set after a swap still takes effect.
     */
    private final OnSearchOpenedListener forwardingOpenListener = new OnSearchOpenedListener() {
        @Override
        public void onSearchOpened() {
            forwardOnSearchOpened();
        }
    };

    private final SearchAppWidgetManager.OnSearchAppWidgetStateChangeListener stateChangeListener =
            new SearchAppWidgetManager.OnSearchAppWidgetStateChangeListener() {
        @Override
        public void onSearchWidgetStateChange(@Nullable SearchAppWidgetManager.SearchAppWidgetState newState) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "onSearchWidgetStateChange()");
            }
            // States delivered later are never treated as a cold start.
            handleAppWidgetStateChange(newState, false);
        }
    };

    private void handleAppWidgetStateChange(@Nullable final SearchAppWidgetManager.SearchAppWidgetState newState,
                                            final boolean isLauncherColdStart) {
        // A null state is ignored once a controller exists, so a shown search bar is never swapped
        // back to the placeholder. A null state on the first call falls through and builds the
        // placeholder.
        if (newState == null && controller != null) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Avoid placeholder as Search bar is already initialized");
            }
            return;
        }

        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "handleAppWidgetStateChange()");
        }

        rootView.setWidgetState(newState);

        // Set up the widget if we support it
        rootView.removeAllViews();

        SearchWidgetController widget;

        if (controller != null) {
            // support changing between search app widget and search bar
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Cleaning up old controller");
            }
            // The old controller's listener and specs are detached before destroy, so it can no
            // longer forward opens once replaced.
            controller.setOnSearchOpenedListener(null);
            controller.setSearchSpecs(null);
            controller.destroy();
        }

        // If there is no state yet show the loading placeholder
        if (newState == null) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Showing placeholder search bar");
            }
            widget = new LoadingSearchWidgetController(rootView);
        } else if (newState.isAppWidgetEnabled()) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Setting up app widget");
            }
            // Any exception from creating the host view, constructing the widget or its init leads
            // to the native fallback below.
            try {
                widget = new SearchHostWidget(rootView,
                        newState.getAppWidgetHost().createView(
                                rootView.getContext(),
                                newState.getAppWidgetId(),
                                newState.getSearchProviderInfo()));
                widget.init();
                try {
                    minervaMetricReporter.record(
                            new EventMetric(MetricsComponent.APPLICATION.name(), "search_host_widget"));
                } catch (MetricsValidationException e) {
                    RuntimeUtils.warnOrDie(TAG, "Exception when reporting metric", e);
                }
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Showing appWidget search bar");
                }
            } catch (Exception e) {
                if (FireLog.isLoggable(TAG, Log.ERROR)) {
                    FireLog.e(TAG, "Error connecting to search appWidget, defaulting to legacy search bar", e);
                }
                try {
                    minervaMetricReporter.record(
                            new EventMetric(MetricsComponent.APPLICATION.name(), "search_err")
                            .addReason(Utils.getInnermostException(e).getClass().getSimpleName()));
                } catch (MetricsValidationException e1) {
                    RuntimeUtils.warnOrDie(TAG, "Exception when reporting metric", e1);
                }
                // Removes any views the failed attempt added before the native bar uses the same
                // root.
                rootView.removeAllViews();
                widget = getNativeWidget();
            }
        } else {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Showing legacy search bar");
            }
            widget = getNativeWidget();
        }

        widget.setOnSearchOpenedListener(forwardingOpenListener);
        // Passes the stored specs, which are still null if setSearchSpecs has not yet run.
        widget.setSearchSpecs(searchSpecs);

        // Tests the previous controller; controller is reassigned only at the end of this method.
        boolean isLoadingController = controller instanceof LoadingSearchWidgetController;

        // If we got set up after an initial placeholder, set up the search, etc...
        if (isLoadingController || controller instanceof SearchNativeWidget) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Old controller is " + (isLoadingController ? "LoadingSearchWidgetController" : "SearchNativeWidget"));
            }
            widget.resume(currPage);
            widget.updateSearch(currPage, isLauncherColdStart);
        }
        controller = widget;
    }

    @Override
    public void showSearchView() {
        rootView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideSearchView() {
        rootView.setVisibility(View.GONE);
    }

    private SearchWidgetController getNativeWidget() {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "getNativeAppWidget()");
        }

        try {
            minervaMetricReporter.record(
                    new EventMetric(MetricsComponent.APPLICATION.name(), "search_native_widget"));
        } catch (MetricsValidationException e) {
            RuntimeUtils.warnOrDie(TAG, "Exception when reporting metric", e);
        }

        // The metric is recorded first, then the native bar is built with the hint feature and
        // initialized before it is returned.
        SearchWidgetController controller = new SearchNativeWidget(rootView, searchHintFeature);
        controller.init();
        return controller;
    }

    @Override
    public void setOnSearchOpenedListener(@Nullable OnSearchOpenedListener listener) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "setOnSearchOpenedListener(), listener: " + listener);
        }
        this.listener = listener;
    }

    @Override
    public void setSearchSpecs(@Nullable List<SearchSpec> searchSpecs) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "setSearchSpecs()");
        }
        // Stores the caller's list reference for later replacements and also forwards it straight
        // to the current controller.
        this.searchSpecs = searchSpecs;
        // TODO: Post this into the widget manager if we can pre-wire it
        controller.setSearchSpecs(searchSpecs);
    }

    @Override
    public void resume(final int currentPage) {
        // The page is stored before forwarding, so a controller swapped in later resumes on this
        // page.
        this.currPage = currentPage;
        controller.resume(currentPage);
    }

    @Override
    public void pause() {
        controller.pause();
    }

    @Override
    public void destroy() {
        // The state listener and content observer are unregistered before the inner controller is
        // torn down.
        widgetManager.unregisterSearchAppWidgetChangeListener(stateChangeListener);
        widgetManager.unregisterContentObserver();
        controller.setOnSearchOpenedListener(null);
        controller.destroy();
    }

    @Override
    public void setTranslation(float translation) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "setTranslation(), translation: " + translation);
        }
        controller.setTranslation(translation);
    }

    @Override
    public boolean openSearch(final int currentPage) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "openSearch(), currentPage: " + currentPage);
        }
        this.currPage = currentPage;
        // Returns whatever the inner controller reports; while the placeholder is active, this is
        // always false.
        return controller.openSearch(currentPage);
    }

    @Override
    public void updateSearch(final int currentPage, final boolean isLauncherColdStart) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "updateSearch(), currentPage: " + currentPage
                    + ", isLauncherColdStart: " + isLauncherColdStart);
        }
        this.currPage = currentPage;
        controller.updateSearch(currentPage, isLauncherColdStart);
    }
}
