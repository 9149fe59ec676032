/*
 * Builds and binds a horizontally scrolling carousel of launcher cards as a fixed view, and wires
 * its impression tracking. The constructor creates the card adapter, plus a visibility tracker and
 * an impression metrics handler keyed by the same target id. createView inflates the layout, keeps
 * the list view and registers the tracker with the page, tab and refresh trackers, so it must run
 * before bindView, which attaches the layout manager and adapter. Visibility changes then start or
 * stop auto-scroll and feed the tracker. Card swaps go through setItems.
 * tearDownImpressionTracking undoes the registrations made in createView.
 */
package com.amazon.firelauncher.view;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firecard.view.download.DownloadDataProvider;
import com.amazon.firecard.view.images.ImageLoader;
import com.amazon.firecard.view.images.extractor.CarouselStates;
import com.amazon.firecard.view.metrics.SectionalReportableSnapshot;
import com.amazon.firecard.view.widget.ScrollingTemplateView;
import com.amazon.firelauncher.OnVisibilityChangedListener;
import com.amazon.firelauncher.R;
import com.amazon.firelauncher.images.imagesource.FeatureRotatorImageState;
import com.amazon.firelauncher.metrics.DaliCardVisibilityTracker;
import com.amazon.firelauncher.metrics.DaliImpressionsMetricsHandler;
import com.amazon.firelauncher.metrics.FeatureRotatorCardVisibilityTracker;
import com.amazon.firelauncher.services.MapCache;
import com.amazon.firelauncher.templatedatasources.LauncherCard;
import com.amazon.firelauncher.ui.DaliPageMonitor;
import com.amazon.firelauncher.ui.RefreshStateTracker;
import com.amazon.firelauncher.ui.TabFilterSelectionStateRegistry;
import com.amazon.firelauncher.ui.TabVisibilityTracker;
import com.amazon.firemetrics.MetricReporterProvider;

import java.util.List;
import java.util.Map;

/**
 * Initializes and binds the feature rotator module.
 *
 */
public class FeatureRotatorBinder implements FixedViewAdapter.ViewBuilder, OnVisibilityChangedListener {
    private static final String TAG = FireLog.getTag(FeatureRotatorBinder.class);

    /**
     * The minimum number of cards needed for the feature rotator to display.
     */
    private static int MINIMUM_REQUIRED_CARDS = 3;

    /**
     * Created once in the constructor and shared with the list; setItems and setImageLoader change
     * it in place and then call notifyDataSetChanged so bound rows pick up the change.
     */
    public final FeatureRotatorAdapter featureRotatorAdapter;

    /**
     * Created in the constructor but only usable after initialize in setUpImpressionTracking; it
     * listens to page foreground, tab visibility and refresh state, and passes visibility on to
     * the impression handler.
     */
    private DaliCardVisibilityTracker featureRotatorCardVisibilityTracker;

    private DaliImpressionsMetricsHandler featureRotatorImpressionMetricsHandler;

    private DaliPageMonitor daliPageMonitor;
    private TabVisibilityTracker tabVisibilityTracker;
    private RefreshStateTracker refreshStateTracker;

    /**
     * Null until createView runs; onVisibilityChanged, startAutoScroll and stopAutoScroll check
     * for null so they do nothing before then, but bindView uses it directly.
     */
    private AutoScrollingRecyclerView featureRotator;

    private final String featureRotatorTargetId;

    private ScrollingTemplateView featureRotatorParent;

    public FeatureRotatorBinder(final List<LauncherCard> cardList,
                                final ImageLoader imageLoader,
                                final MapCache mapCache,
                                final SectionalReportableSnapshot sectionalReportableSnapshot,
                                final String featureRotatorTargetId,
                                DaliPageMonitor daliPageMonitor,
                                TabVisibilityTracker tabVisibilityTracker,
                                RefreshStateTracker refreshStateTracker,
                                final ActionExecutor actionExecutor) {
        this.featureRotatorTargetId = featureRotatorTargetId;

        this.daliPageMonitor = daliPageMonitor;
        this.tabVisibilityTracker = tabVisibilityTracker;
        this.refreshStateTracker = refreshStateTracker;

        // The tracker and the handler share featureRotatorTargetId, so their impressions are
        // reported under the same target.
        featureRotatorCardVisibilityTracker = new FeatureRotatorCardVisibilityTracker(featureRotatorTargetId);
        featureRotatorImpressionMetricsHandler =
                new DaliImpressionsMetricsHandler(featureRotatorTargetId,
                        TabFilterSelectionStateRegistry.Companion.getInstance());

        featureRotatorAdapter = new FeatureRotatorAdapter(cardList,
                imageLoader,
                DownloadDataProvider.DEFAULT,
                mapCache,
                sectionalReportableSnapshot,
                actionExecutor);
    }

    @Override
    public View createView(final ViewGroup stub) {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "creating feature rotator view");
        }

        // attachToRoot is false: the stub only supplies the context and layout params, and the
        // caller is expected to add the returned view itself.
        featureRotatorParent = (ScrollingTemplateView) LayoutInflater.from(stub.getContext())
                .inflate(R.layout.feature_rotator, stub, false);

        // Must be assigned before setUpImpressionTracking, which initializes the tracker with this
        // list and reads its context.
        featureRotator = featureRotatorParent.findViewById(R.id.item_list);

        // setup impression tracking:
        setUpImpressionTracking();

        return featureRotatorParent;
    }

    @Override
    public void bindView(final View view) {

        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "in bind view");
        }

        // If warnOrDie returns instead of throwing, binding stops here and the list gets no layout
        // manager or adapter.
        if (!(view instanceof ScrollingTemplateView)) {
            RuntimeUtils.warnOrDie(TAG, "Unsupported view type received");
            return;
        }

        // Horizontal, not reversed; the override makes horizontal scrolling always report true,
        // whatever the number of items.
        featureRotator.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public boolean canScrollHorizontally() {
                return true;
            }
        });

        featureRotator.setAdapter(featureRotatorAdapter);

        // The carousel image state is looked up by the same target id used for metrics.
        featureRotatorParent.activateCarouselState(FeatureRotatorImageState.Companion.get(CarouselStates.getInstance(),
                        view.getContext(), featureRotatorTargetId, 999));

        // Runs after the adapter is attached so there are items to align to.
        featureRotator.alignToStartPosition();
    }

    @Override
    public void onVisibilityChanged(final boolean isVisible) {

        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "on visibility changed: " + isVisible);
        }


        // No tracker update or scroll change happens before createView; the tracker would not yet
        // be initialized.
        if (null == featureRotator) {
            // The view hasn't been created yet.
            return;
        }

        // Always update the visibility tracker:
        featureRotatorCardVisibilityTracker.onVisibilityChanged(isVisible);

        // Auto-scroll follows visibility, so a hidden carousel stops scrolling and resumes when
        // shown again.
        if (isVisible) {
            // Resume any auto-scroll.
            featureRotator.startAutoScroll();
        } else {
            // Stop looping to save power.
            featureRotator.stopAutoScroll();
        }
    }

    public void startAutoScroll() {
        if (featureRotator != null)
            featureRotator.startAutoScroll();
    }

    public void stopAutoScroll() {
        if (featureRotator != null)
            featureRotator.stopAutoScroll();
    }

    /**
     * A full notifyDataSetChanged is needed because every bound row already holds images from the
     * old loader.
     */
    public void setImageLoader(final ImageLoader imageloader) {
        featureRotatorAdapter.setImageLoader(imageloader);
        featureRotatorAdapter.notifyDataSetChanged();
    }

    public void setDisplayProperties(final Map<String, ?> rotatorDisplayProperties) {
        updateFeatureRotatorDisplay(rotatorDisplayProperties);
    }

    /**
     * The Boolean is unboxed when passed on, so a null isRefreshing throws a NullPointerException.
     */
    public void setCards(final List<LauncherCard> cards, final Boolean isRefreshing) {
        setItems(cards, isRefreshing);
    }

    public void setItems(final List<LauncherCard> items, boolean isRefreshing) {
        featureRotatorAdapter.setItems(items);
        featureRotatorAdapter.notifyDataSetChanged();
        // Before createView the tracker is not initialized and is not told about the swap;
        // initialize later reads the current cards through getCards, so nothing is lost.
        if (null != featureRotatorCardVisibilityTracker
                && featureRotatorCardVisibilityTracker.isInitialized()) {
            featureRotatorCardVisibilityTracker.onCardListSwapped(items, isRefreshing);
        }
    }

    public List<LauncherCard> getCards() {
        return featureRotatorAdapter.getCards();
    }

    private void updateFeatureRotatorDisplay(final Map<String, ?> rotatorDisplayProperties) {
    }

    /**
     * Set up impression tracking for the feature rotator cards.
     */
    private void setUpImpressionTracking() {
        // Takes the cards the adapter holds at this moment; later changes reach the tracker only
        // through onCardListSwapped.
        featureRotatorCardVisibilityTracker.initialize(featureRotator, getCards());
        featureRotatorImpressionMetricsHandler
                .initialize(featureRotator.getContext().getApplicationContext(),
                        MetricReporterProvider.getMetricReporter(featureRotator.getContext()));
        // The same tracker is registered with three sources and must be removed from all three in
        // tearDownImpressionTracking, or those sources keep a reference to it.
        daliPageMonitor.registerForegroundStateChangeListener(
                featureRotatorCardVisibilityTracker);
        tabVisibilityTracker.registerTabVisibilityListener(featureRotatorCardVisibilityTracker);
        refreshStateTracker.registerRefreshStateListener(featureRotatorCardVisibilityTracker);
        // Links the tracker to the impression handler so that visibility events turn into
        // impression metrics.
        featureRotatorCardVisibilityTracker.registerVisibilityListener(featureRotatorImpressionMetricsHandler);
    }

    public void tearDownImpressionTracking() {
        // Each source is checked for null separately because the constructor stores whatever was
        // passed in, so any of them may be null.
        if (featureRotatorCardVisibilityTracker != null) {
            featureRotatorCardVisibilityTracker.tearDown();

            if (daliPageMonitor != null) {
                daliPageMonitor.unregisterForegroundStateChangeListener(featureRotatorCardVisibilityTracker);
            }

            if (tabVisibilityTracker != null) {
                tabVisibilityTracker.unregisterTabVisibilityListener(featureRotatorCardVisibilityTracker);
            }

            if (refreshStateTracker != null) {
                refreshStateTracker.unRegisterRefreshStateListener(featureRotatorCardVisibilityTracker);
            }

            if (featureRotatorCardVisibilityTracker != null) {
                featureRotatorCardVisibilityTracker
                        .unregisterVisibilityListener(featureRotatorImpressionMetricsHandler);
            }
        }
    }
}
