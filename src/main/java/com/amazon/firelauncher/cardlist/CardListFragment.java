/*
 * Base fragment for a card list, vertical by default, backed by a recycler view. It stores a
 * target id and an optional theme override in the fragment arguments. When configuring the
 * recycler view it adds a scroll-to-bottom metrics listener and sizes the item view cache from the
 * expected carousel count. setCardAdapter installs adapters: the adapter, after any wrapping, must
 * be an UnbindingAdapter, and each one gets a fresh VisibilityCoordinator. Subclasses supply the
 * adapter, dataset, metrics provider, display properties and action executor. Visibility changes
 * go to the adapter and coordinator, toggling touch exploration rebinds every card, and a complete
 * memory trim drops the adapter until onMemoryRestored rebuilds it.
 */
package com.amazon.firelauncher.cardlist;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.view.ActivityBadgeCountProvider;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firecard.view.download.DownloadDataProvider;
import com.amazon.firecard.view.images.ImageLoader;
import com.amazon.firecard.view.text.TextColorProvider;
import com.amazon.firecard.view.utils.ThemeUtils;
import com.amazon.firelauncher.LauncherState;
import com.amazon.firelauncher.LinearRecyclerFragment;
import com.amazon.firelauncher.MemoryAware;
import com.amazon.firelauncher.OnVisibilityChangedListener;
import com.amazon.firelauncher.R;
import com.amazon.firelauncher.animation.ScrollAnimationManager;
import com.amazon.firelauncher.cardlist.CardListAdapter.CardViewHolder;
import com.amazon.firelauncher.images.ImageMemoryManagedIndexMapper;
import com.amazon.firelauncher.images.ImageMemoryManagedRecyclerViewHost;
import com.amazon.firelauncher.magazine.LaunchAnimation.LaunchAnimationDelegator;
import com.amazon.firelauncher.magazine.LaunchAnimation.NullLaunchAnimationDelegate;
import com.amazon.firelauncher.metrics.MetricsConfig;
import com.amazon.firelauncher.metrics.MetricsProvider;
import com.amazon.firelauncher.metrics.ScrollToBottomMetricsHandler;
import com.amazon.firelauncher.services.MapCache;
import com.amazon.firelauncher.templatedatasources.LauncherCard;
import com.amazon.firelauncher.templatedatasources.ReadableDataset;
import com.amazon.firelauncher.ui.ContentDisplayProperties;
import com.amazon.firelauncher.utils.CardUtils;
import com.amazon.firelauncher.utils.TaskMap;
import com.amazon.firelauncher.view.ForYouFooterAdapter;
import com.amazon.firelauncher.view.ScrollingLinearRecyclerView;
import com.amazon.firelauncher.view.UnbindingAdapter;
import com.amazon.firemetrics.MetricReporterProvider;

import org.jetbrains.annotations.NotNull;

import java.util.Locale;

public abstract class CardListFragment extends LinearRecyclerFragment
        implements OnVisibilityChangedListener, LaunchAnimationDelegator, MemoryAware,
        ImageMemoryManagedRecyclerViewHost {
    private static final String TAG = FireLog.getTag(CardListFragment.class);
    /**
     * Argument keys are built from the log tag, so each one carries a class-specific prefix inside
     * the shared arguments Bundle.
     */
    private static final String PARAM_TARGET_ID = TAG + ".TARGET_ID";
    private static final String PARAM_TITLE = TAG + ".TITLE";
    private static final String PARAM_THEME_OVERRIDE = TAG + ".THEME_OVERRIDE";
    protected static final int DEFAULT_BACKGROUND_COLOR = Color.BLACK;

    protected ImageLoader thumbnailImageLoader;
    protected ScrollAnimationManager scrollManager;
    protected ScrollAnimationManager settleManager;
    protected ScrollAnimationManager transitionManager;
    protected CardListAdapter cardAdapter;

    /**
     * The delegate for scaling animation calculations.
     * <p>Defaults to {@link NullLaunchAnimationDelegate#INSTANCE}.
     *
     * @see #getLaunchAnimationDelegate()
     * @see #setLaunchAnimationDelegate(LaunchAnimationDelegator.LaunchAnimationDelegate)
     */
    private LaunchAnimationDelegator.LaunchAnimationDelegate launchAnimationDelegate =
            NullLaunchAnimationDelegate.INSTANCE;

    /**
     * Set if onTrimMemory is called and the adapter has been set to null. If the adapter has been
     * set to null and memoryTrimmed is not enabled, onMemoryRestored will be a no-op.
     */
    private boolean memoryTrimmed = false;

    /**
     * Assigned in configureRecyclerView and null before that, which is why the reset and teardown
     * paths check it first.
     */
    private ScrollingLinearRecyclerView recyclerView;

    /**
     * Every queued task runs at once in onDestroyView, after the superclass has torn down the
     * view.
     */
    protected final TaskMap cleanupTasks = new TaskMap();
    protected AccessibilityManager accessibilityManager;
    private long onCreateTime;
    /**
     * Created in setCardAdapter for each non-null adapter and registered as that adapter's
     * callbacks. It is torn down and nulled when the adapter is replaced, so it is null whenever
     * no adapter is installed.
     */
    private VisibilityCoordinator visibilityCoordinator;
    private AccessibilityManager.TouchExplorationStateChangeListener touchExplorationStateChangeListener;
    private ScrollToBottomMetricsHandler scrollToBottomMetricsHandler;

    public CardListFragment() {
        // -1 is the "no override" sentinel that getThemeOverride recognises, and the empty string
        // becomes the target id until a subclass calls setArguments again.
        setArguments(LinearLayoutManager.VERTICAL, -1 /* no theme override */, "");
    }

    protected void setArguments(int orientation, int themeOverrideId, String targetId) {
        // The superclass call must leave a non-null arguments Bundle, because the next lines write
        // straight into getArguments().
        super.setArguments(orientation);
        Bundle arguments = getArguments();
        arguments.putString(PARAM_TARGET_ID, targetId);
        arguments.putInt(PARAM_THEME_OVERRIDE, themeOverrideId);
    }

    /**
     * Returns the theme override, if present
     *
     * @return theme override or null if it doesn't exist
     */
    @Override
    protected Integer getThemeOverride() {
        // A missing key also yields -1 through the default, so both "never set" and "explicitly
        // -1" return null, while any other stored id is boxed and returned.
        int themeOverrideId =
                getArguments().getInt(PARAM_THEME_OVERRIDE, -1);
        return (themeOverrideId != -1)
            ? themeOverrideId
            : null;
    }

    public String getTargetId() {
        return getArguments().getString(PARAM_TARGET_ID);
    }

    public ImageLoader getThumbnailImageLoader() {
        return thumbnailImageLoader;
    }

    /**
     * @return The color to display placeholder images with, or {@link Color#LTGRAY} if the
     * activity is detached.
     */
    int getErrorPlaceholderColor() {
        // The view params need the attached activity, so this and the other color getters below
        // fall back to a fixed color once the fragment is detached.
        if (isAdded()) {
            return getViewParams().getErrorPlaceholderColor(getActivity());
        }
        if (FireLog.isLoggable(TAG, Log.WARN)) {
            FireLog.w(TAG, "Tried to get the error placeholder color when the activity is detached");
        }
        // If the activity is detached, just return something to avoid crashing.
        return Color.LTGRAY;
    }

    /**
     * @return The color to display text in, or {@link Color#WHITE} if the activity is detached.
     */
    int getForegroundColor() {
        if (isAdded()) {
            return getViewParams().getTextColor(getActivity());
        }
        if (FireLog.isLoggable(TAG, Log.WARN)) {
            FireLog.w(TAG, "Tried to get the foreground color when the activity is detached");
        }
        // If the activity is detached, just return something to avoid crashing.
        return Color.WHITE;
    }

    /**
     * @return The color to display sub text in, or {@link Color#BLACK} if the activity is
     * detached.
     */
    private int getSubTextColor() {
        if (isAdded()) {
            return getViewParams().getSubTextColor(getActivity());
        }
        if (FireLog.isLoggable(TAG, Log.WARN)) {
            FireLog.w(TAG, "Tried to get the sub text color when the activity is detached");
        }
        // If the activity is detached, just return something to avoid crashing.
        return Color.BLACK;
    }

    /**
     * @return The gSeries text color, or {@link Color#BLACK} if the activity is detached.
     */
    protected int getGSeriesTextColor() {
        if (isAdded()) {
            return getViewParams().getGSeriesTextColor(getActivity());
        }
        if (FireLog.isLoggable(TAG, Log.WARN)) {
            FireLog.w(TAG, "Tried to get the gSeries color when the activity is detached");
        }
        // If the activity is detached, just return something to avoid crashing.
        return Color.BLACK;
    }

    public MetricsConfig getMetricsConfig() {
        // Depends on the subclass's metrics provider already being usable, because
        // configureRecyclerView calls this while building the scroll-to-bottom handler.
        return getMetricsProvider().getMetricsConfig();
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // The installed adapter may be a wrapper, so it is forwarded the change only if it listens
        // itself. The coordinator then gets it unless no adapter is installed.
        final RecyclerView.Adapter adapter = getAdapter();
        if (adapter instanceof OnVisibilityChangedListener) {
            ((OnVisibilityChangedListener)adapter).onVisibilityChanged(visible);
        }

        if (visibilityCoordinator != null) {
            visibilityCoordinator.onVisibilityChanged(visible);
        }
    }

    @Override
    protected void configureRecyclerView(ScrollingLinearRecyclerView recyclerView) {
        // The superclass configures first. The reference kept here is what resetRecyclerView,
        // performRecyclerViewReset and onDestroyView use.
        super.configureRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
        CardUtils.setAsCardListRoot(recyclerView);
        // Reports scrolling to the bottom of the list
        scrollToBottomMetricsHandler = new ScrollToBottomMetricsHandler(
                getActivity(),
                MetricReporterProvider.getMetricReporter(getActivity()),
                this.getMetricsConfig(),
                this.getMetricsProvider().getMetricsComponent(),
                LauncherState.getLibraryState()
        );
        // The handler is stored in a field so onDestroyView can remove this exact instance.
        recyclerView.addOnScrollListener(scrollToBottomMetricsHandler);
        // getString returns null when no title was stored, which leaves the list with no content
        // description.
        recyclerView.setContentDescription(getArguments().getString(PARAM_TITLE));
        // With change animations off, the notifyDataSetChanged rebinds from touch exploration
        // toggles and image loader changes redraw items without the change animation.
        disableChangeAnimations();

        if (getContext() != null) {
            // The count comes from a theme attribute, falling back to the expected_carousel_count
            // integer resource. With a count of 5, for example, 15 offscreen item views are cached
            // before recycling. The whole step is skipped when no context is attached.
            int channelCount = getContext()
                .getResources()
                .getInteger(ThemeUtils.getIntegerRes(getContext(), R.attr.expectedCarouselCount, R.integer.expected_carousel_count));
            // Cache three views per expected carousel
            final int cacheSize = channelCount * 3;

            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, String.format(Locale.US, "Setting item view cache size to %d for channel %s", cacheSize, getTargetId()));
            }

            recyclerView.setItemViewCacheSize(cacheSize);
        }
    }

    /*
     * Image Pool related implementation
     */

    @Nullable
    @Override
    public RecyclerView getImageMemoryManagedRecyclerView(@NotNull String target) {
        RecyclerView recyclerView = null;
        // Only a request for this fragment's own target id gets the list. A mismatch, including a
        // null target id on this fragment, is logged as a wtf and yields null.
        if (target.equals(getTargetId())) {
            recyclerView = getRecyclerView();
        } else {
            Log.wtf(TAG, "Mismatch between expected and existing target for Fragment observed. Expected: " + target + " Received: " + getTargetId());
        }
        if (recyclerView == null && FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "Returned RV for fragment is null.");
        }
        return recyclerView;
    }

    @Nullable
    @Override
    public ImageMemoryManagedIndexMapper getIndexMapper() {
        // A Java class reaches a Kotlin interface's default method through its DefaultImpls class,
        // so this just delegates there.
        return ImageMemoryManagedRecyclerViewHost.DefaultImpls.getIndexMapper(this);
    }

    @CallSuper
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onCreateTime = System.currentTimeMillis();
        // Kept in a field so onDestroyView can unregister the same listener instance that is added
        // below.
        touchExplorationStateChangeListener = new AccessibilityManager.TouchExplorationStateChangeListener() {
            @Override
            public void onTouchExplorationStateChanged(boolean enabled) {
                // Rebind all cards when touch exploration is toggled
                if (cardAdapter != null) {
                    cardAdapter.notifyDataSetChanged();
                }
            }
        };
        // Requires an attached activity. The manager is also passed to every adapter built by
        // createCardListAdapter(...), so adapters created before the first onViewCreated receive
        // null.
        accessibilityManager = (AccessibilityManager) getActivity().getSystemService(Context.ACCESSIBILITY_SERVICE);
        accessibilityManager.addTouchExplorationStateChangeListener(touchExplorationStateChangeListener);
    }

    /**
     * Sets image loaders and notifies the adapter that view data has changed, if required.
     */
    public void setImageLoaders(ImageLoader imageLoader) {
        // The loader is kept even when no adapter exists yet, so subclasses can hand the field to
        // the next adapter they create. With an adapter present, every item is rebound so
        // thumbnails reload through the new loader.
        thumbnailImageLoader = imageLoader;

        if (cardAdapter != null) {
            cardAdapter.setImageLoader(thumbnailImageLoader);
            cardAdapter.notifyDataSetChanged();
        }
    }

    /**
     * @return A new CardListAdapter configured based on fragment args
     */
    protected abstract CardListAdapter createCardListAdapter();

    protected abstract ReadableDataset<LauncherCard> getCardDataset();

    protected abstract MetricsProvider getMetricsProvider();

    protected abstract ContentDisplayProperties getViewParams();

    protected abstract ActionExecutor createActionExecutor();

    protected abstract String getDefaultContentType();

    protected RecyclerView.Adapter<CardViewHolder> wrapAdapter(CardListAdapter adapter) {
        // Subclasses may return a decorator, but setCardAdapter throws unless the result is an
        // UnbindingAdapter. The default returns the adapter unchanged, so that check then applies
        // to the CardListAdapter itself.
        return adapter;
    }

    /**
     * @return A new CardListAdapter that has not been set as the list adapter
     */
    protected CardListAdapter createCardListAdapter(
        ReadableDataset<LauncherCard> data,
        ScrollAnimationManager transitionManager, ScrollAnimationManager scrollManager,
        ScrollAnimationManager settleManager, ImageLoader thumbnailImageLoader,
        TextColorProvider primaryTextColorProvider,
        TextColorProvider subTextColorProvider,
        TextColorProvider gSeriesTextColorProvider,
        ActionExecutor actionExecutor,
        MapCache mapCache,
        DownloadDataProvider downloadDataProvider,
        ActivityBadgeCountProvider activityBadgeCountProvider
    ) {
        // Adds the subclass's default content type and the accessibility manager captured in
        // onViewCreated to the supplied dependencies.
        return new CardListAdapter(data, transitionManager, scrollManager, settleManager,
            thumbnailImageLoader, getDefaultContentType(), primaryTextColorProvider,
            subTextColorProvider, gSeriesTextColorProvider, actionExecutor, mapCache,
            downloadDataProvider, activityBadgeCountProvider, accessibilityManager);
    }

    /**
     * Helper method which tears down the existing adapter if necessary and then sets the new
     * one.  The visibility coordinator is also recreated.
     */
    protected void setCardAdapter(CardListAdapter adapter, ReadableDataset<LauncherCard> data) {
        // The currently installed adapter, possibly a wrapper, is read before anything changes, so
        // both cleanup steps act on the old adapter.
        final RecyclerView.Adapter oldRawAdapter = getAdapter();

        // Clean up existing CardListAdapter if necessary
        if (cardAdapter != null && cardAdapter != adapter && oldRawAdapter instanceof UnbindingAdapter) {
            ((UnbindingAdapter)oldRawAdapter).tearDown();
        }

        // Clean up existing VisibilityCoordinator if necessary
        if (oldRawAdapter != null && oldRawAdapter != adapter && visibilityCoordinator != null) {
            // Reached only when an adapter is installed and differs from the one passed in. The
            // coordinator is unregistered from the old adapter before its own teardown.
            if (oldRawAdapter instanceof UnbindingAdapter) {
                ((UnbindingAdapter) oldRawAdapter).removeCallbacks(visibilityCoordinator);
            }
            visibilityCoordinator.tearDown();
            visibilityCoordinator = null;
        }

        // Assigned before setAdapter, so the touch exploration listener, setImageLoaders and
        // onMemoryRestored all see the new value, which is null after a memory trim.
        cardAdapter = adapter;

        // Set the new adapter
        if (adapter == null) {
            setAdapter(null);
        } else {
            // Wraps the original card list adapter
            final RecyclerView.Adapter<CardViewHolder> wrappedAdapter = wrapAdapter(adapter);

            // Fragments which use CardListAdapter must use UnbindingAdapter
            if (!(wrappedAdapter instanceof UnbindingAdapter)) {
                throw new IllegalStateException("Adapter for a CardListFragment must be an UnbindingAdapter");
            }

            final UnbindingAdapter unbindingAdapter = (UnbindingAdapter) wrappedAdapter;

            // The wrapped adapter is what the list shows; the coordinator is created afterwards
            // and hooked to that same instance.
            setAdapter(wrappedAdapter);

            visibilityCoordinator = new VisibilityCoordinator();
            unbindingAdapter.addCallbacks(visibilityCoordinator);
        }
    }

    /** Resets the scroll position */
    public final void resetRecyclerView() {
        if (recyclerView != null) {
            // Removing a pending reset first means several calls before the next animation frame
            // scroll only once.
            recyclerView.removeCallbacks(recyclerViewReset);
            recyclerView.postOnAnimation(recyclerViewReset);
        }
    }
    /** Runs on the next animation frame. */
    private void performRecyclerViewReset() {
        if (recyclerView != null) {
            recyclerView.scrollTo(0, 0);
        }
    }

    /**
     * A single Runnable instance lets removeCallbacks in resetRecyclerView and onDestroyView
     * cancel a pending post.
     */
    private final Runnable recyclerViewReset = new Runnable() {
        @Override
        public void run() {
            performRecyclerViewReset();
        }
    };

    /**
     * The color is looked up through the fragment on every call and the context argument is
     * ignored, so once the fragment is detached the provider returns the fixed fallback color.
     */
    protected final TextColorProvider textColorProvider = new TextColorProvider() {
        @Override
        public int getTextColor(Context context) {
            return getForegroundColor();
        }
    };

    @Override
    @NonNull
    public LaunchAnimationDelegator.LaunchAnimationDelegate getLaunchAnimationDelegate() {
        return launchAnimationDelegate;
    }

    @Override
    public void setLaunchAnimationDelegate(@Nullable LaunchAnimationDelegator.LaunchAnimationDelegate delegate) {
        // Null is replaced by the shared no-op delegate, which keeps the @NonNull getter from ever
        // returning null.
        launchAnimationDelegate = (delegate != null) ? delegate : NullLaunchAnimationDelegate.INSTANCE;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        cleanupTasks.runAll();
        if (recyclerView != null) {
            // Detaches the metrics listener and cancels a queued scroll reset so neither acts on
            // the destroyed view.
            recyclerView.removeOnScrollListener(scrollToBottomMetricsHandler);
            recyclerView.removeCallbacks(recyclerViewReset);
        }

        RecyclerView.Adapter adapter = getAdapter();
        // Only a footer adapter has listeners to unregister here, and the adapter itself stays
        // installed.
        if (adapter instanceof ForYouFooterAdapter) {
            ((ForYouFooterAdapter)adapter).unregisterListeners();
        }
        // Requires onViewCreated to have run, since accessibilityManager is null until then.
        accessibilityManager.removeTouchExplorationStateChangeListener(touchExplorationStateChangeListener);

        // Non-adapter image loader cleanup
        thumbnailImageLoader = null;
    }

    @Override
    public void onMemoryRestored() {
        // Does nothing unless onTrimMemory dropped the adapter. It rebuilds only if no adapter was
        // installed in the meantime, and it clears the flag either way.
        if (memoryTrimmed) {
            // Recreate adapters.
            if (cardAdapter == null) {
                setCardAdapter(createCardListAdapter(), getCardDataset());
            }

            memoryTrimmed = false;
        }
    }

    @Override
    public void onTrimMemory(final int level) {
        // Clean up stuff as needed
        if (level >= ComponentCallbacks2.TRIM_MEMORY_COMPLETE && !memoryTrimmed) {
            // Only TRIM_MEMORY_COMPLETE or a higher level drops the adapter, and lower levels are
            // ignored. The flag stops a second trim from tearing down again before a restore.
            setCardAdapter(null, getCardDataset());

            memoryTrimmed = true;
        }
    }

    /**
     * Disables change animations for the RecyclerView's DefaultItemAnimator.
     */
    private void disableChangeAnimations() {
        // Returns early when no recycler view exists. Only a DefaultItemAnimator is changed, so a
        // custom animator is left untouched.
        if (getRecyclerView() == null) {
            return;
        }
        RecyclerView rv = getRecyclerView();
        if (rv.getItemAnimator() instanceof DefaultItemAnimator) {
            ((DefaultItemAnimator) rv.getItemAnimator()).setSupportsChangeAnimations(false);
        }
    }

    protected final TextColorProvider subTextColorProvider = new TextColorProvider() {
        @Override
        public int getTextColor(Context context) {
            return getSubTextColor();
        }
    };

    /**
     * Resolves through the protected getGSeriesTextColor, so a subclass override changes what
     * adapters receive, and it falls back to black when detached.
     */
    protected final TextColorProvider gSeriesTextColorProvider = new TextColorProvider() {
        @Override
        public int getTextColor(Context context) {
            return getGSeriesTextColor();
        }
    };
}
