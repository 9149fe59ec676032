/*
 * Shows a tappable search bar inside the given root layout and launches search when it is tapped.
 * The constructor captures the context and a main-looper handler; init inflates the bar, wires a
 * click to onOpenSearch with the active spec, and subscribes to search-hint config changes, so
 * init must run before onUpdateSearch. A config change posts one refresh to the main thread, which
 * calls onUpdateSearch to set the bar text to the configured hint or, when there is none, the
 * spec's display text. destroy drops the config subscription.
 */
package com.amazon.firelauncher.search;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextSwitcher;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.R;
import com.amazon.firelauncher.actions.IntentActivityAction;
import com.amazon.firelauncher.actions.SearchAction;
import com.amazon.firelauncher.config.ConfigurableFeature;
import com.amazon.firelauncher.config.features.SearchHintConfigAccess;
import com.amazon.firelauncher.config.features.WeblabConfigurableFeature;

/**
 * Controller to manage the visibility and behavior of the search UI.
 */
public final class SearchNativeWidget extends BaseSearchWidgetController {
    private static final String TAG = FireLog.getTag(SearchNativeWidget.class);
    private final Context context;
    /**
     * Bound to the context's main looper, so every text change and hint refresh posted through it
     * runs on the UI thread.
     */
    private Handler mainHandler;

    private View searchBar;

    private final WeblabConfigurableFeature.SearchHintWeblabFeature searchHintFeature;

    /**
     * Refreshes the bar text from the active spec and does nothing when there is no active spec.
     * It is kept as one instance so it can be removed from the handler queue by identity.
     */
    private final Runnable updateSearchHintCallBack = new Runnable() {
        @Override
        public void run() {
            final SearchSpec searchSpec = getActiveSearchSpec();
            if (searchSpec != null) {
                onUpdateSearch(searchSpec , false);
            }
        }
    };

    final ConfigurableFeature.FeatureChangeListener<SearchHintConfigAccess>
            searchConfigChangeListener =
            new ConfigurableFeature.FeatureChangeListener<SearchHintConfigAccess>() {
        @Override
        public void onFeatureChanged(final SearchHintConfigAccess config) {
            // Removing before posting coalesces bursts: if several config changes arrive before
            // the main thread gets to run, only one refresh stays queued.
            mainHandler.removeCallbacks(updateSearchHintCallBack);
            mainHandler.post(updateSearchHintCallBack);
        }
    };

    public SearchNativeWidget(final FrameLayout rootView,
            final WeblabConfigurableFeature.SearchHintWeblabFeature searchHintFeature) {
        super(rootView);
        context = rootView.getContext();
        this.searchHintFeature = searchHintFeature;
        mainHandler = new Handler(context.getMainLooper());
    }

    @Override
    public void setTranslation(final float translation) {
        // Shifts the root layout, which holds the inflated bar, along the Y axis.
        rootView.setTranslationY(translation);
    }

    @Override
    public void init() {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "Init");
        }

        // Inflated with attachToRoot false so layout params come from rootView, while the view
        // itself is attached explicitly on the next line.
        searchBar = LayoutInflater.from(context).inflate(R.layout.search_bar,
                rootView, false);
        rootView.addView(searchBar);
        searchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final SearchSpec searchSpec = getActiveSearchSpec();
                if (searchSpec != null) {
                    onOpenSearch(searchSpec);
                }
            }
        });

        // Registered last, so a config change can only trigger a refresh once searchBar exists.
        searchHintFeature.addFeatureChangeListener(searchConfigChangeListener);
    }

    @Override
    public boolean onOpenSearch(final SearchSpec activeSpec) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "onOpenSearch()");
        }
        try {
            Intent intent = getSearchIntent(activeSpec);

            SearchAction searchAction = new SearchAction(new IntentActivityAction(intent),
                    activeSpec.metricComponent, activeSpec.metricsConfig);

            // set weblab info if launching via weblab feature
            if (searchHintFeature.isWeblabOn() &&
                    searchHintFeature.isHintSet(activeSpec.target)) {
                // Weblab details are attached only when the weblab is on and a hint is set for
                // this spec's target; otherwise the action runs without them.
                searchAction.setWeblabInfo(searchHintFeature.weblabId(),
                        searchHintFeature.treatment());
            }

            searchAction.execute(context);

            // Listeners hear about the opening only after execute returns without throwing.
            dispatchSearchOpened();
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "Launched search successfully " + intent.getExtras().toString());
            }
            return true;

        } catch (Exception e) {
            RuntimeUtils.warnOrDie(TAG, "Failed to launch search", e);
            // Any exception from building the intent, executing the action or dispatching lands
            // here; it goes to warnOrDie, and if that returns, the caller gets false.
            return false;
        }
    }

    @Override
    public void pause() {
        // do nothing
    }

    @Override
    public void onResume(final SearchSpec activeSpec) {
        // do nothing
    }

    @Override
    public void onUpdateSearch(final SearchSpec activeSpec, final boolean firstUpdate) {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "updateSearchText");
        }
        // searchBar is only assigned in init, so calling this earlier fails here.
        final TextSwitcher t = (TextSwitcher) searchBar.findViewById(R.id.search_bar_text);
        // The string is computed on the caller's thread; only the setText call is posted to the
        // main thread, where the TextSwitcher must be touched.
        final String searchString = getSearchString(activeSpec);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                t.setText(searchString);
            }
        });
    }

    @Override
    public final String getSearchString(final SearchSpec activeSpec) {
        final String searchHint = searchHintFeature.searchHint(context, activeSpec.target);
        // A non-null hint for the target wins; a null hint falls back to the spec's displayText.
        return searchHint == null ? activeSpec.displayText : searchHint;
    }

    @Override
    public void destroy() {
        // Pairs with the registration in init; after this, config changes no longer schedule
        // refreshes.
        searchHintFeature.removeFeatureChangeListener(searchConfigChangeListener);
    }
}
