/*
 * Drives the UpNext row of the apps grid: each time visibilities are recomputed it reads the
 * current account, the show-deliveries and recommendations preferences, network state and whether
 * the data source holds continue cards or recommendation cards. From these it decides whether the
 * whole row is hidden, whether a main or recommendations loading placeholder shows, and whether
 * the continue section expands. Those decisions are pushed to existing UpNextBinders through small
 * state propagators, while the hidden state is also kept in a field so the header, the height and
 * view holders created later agree. A LoadingTimer limits how long placeholders stay up and calls
 * updateVisibilities again when its delay passes. Adapters come from a factory that switches item
 * identification between disruptive and non-disruptive treatment and refreshes its adapters when
 * that switch flips.
 */
package com.amazon.firelauncher.appsgrid.deliveries;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;

import androidx.recyclerview.widget.RecyclerView;

import com.amazon.firecard.template.Item;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.view.ViewBuilder;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firecard.view.carousel.NonDisruptiveParent;
import com.amazon.firecard.view.images.ImageLoader;
import com.amazon.firecard.view.images.extractor.CarouselStates;
import com.amazon.firecard.view.metrics.SectionalReportableSnapshot;
import com.amazon.firecard.view.text.TextColorProvider;
import com.amazon.firecard.view.widget.CarouselLinearLayoutManager;
import com.amazon.firelauncher.LauncherApp;
import com.amazon.firelauncher.LauncherPreferenceManager;
import com.amazon.firelauncher.R;
import com.amazon.firelauncher.ads.DisruptiveUpdateSwitch;
import com.amazon.firelauncher.config.features.CarouselLimitConfig;
import com.amazon.firelauncher.metrics.viewability.RowSnapshot;
import com.amazon.firelauncher.network.NetworkState;
import com.amazon.firelauncher.services.MapCache;
import com.amazon.firelauncher.templatedatasources.DataSource;
import com.amazon.firelauncher.templatedatasources.LauncherCard;
import com.amazon.firelauncher.utils.CardUtils;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;

class UpNextBinderManager extends DeliveriesBinderManager<UpNextBinder> {
    private static final String TAG = FireLog.getTag(UpNextBinderManager.class);
    /**
     * Derived from the tag string, so every instance of this manager reports the same view type
     * through getViewType.
     */
    private static final int VIEW_TYPE = TAG.hashCode();

    /**
     * Whether a separate loading placeholder may be shown for recommendations.
     */
    static boolean SEPARATE_RECS_PLACEHOLDER_ENABLED = false;

    //At startup the UpNext LoadingPlaceholder should only be shown for a limited amount of time
    static final long LOADING_TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(60); // 1 minute

    private final Context context;

    private final NetworkState networkState;

    private final DisruptiveAdapterFactory adapterFactory;

    private final SharedPreferences sharedPrefs;

    /**
     * Account id captured in init and refreshed on each updateVisibilities; null hides the row,
     * and a change from the previous value resets the loading timer.
     */
    private String currUser;

    private final LoadingTimer loadingTimer;

    private final CarouselLimitConfig carouselLimitConfig;

    private MapCache mapCache;

    //This controls whether the entire UpNext SLOT content should be hidden or not.
    private int upNextVisibility = View.VISIBLE;
    //The UpNext heights should take into account whether we are currently visible or gone.
    private int upNextSectionHeight;

    /**
     * Last value given to setVisible, false until it is called; handleParentVisibilityChange
     * forwards it to non-disruptive builders.
     */
    private boolean isVisible;

    /**
     * Looked up in createAdapter from the parent view's context and kept so onDestroy can
     * unregister the touch exploration listener.
     */
    private AccessibilityManager accessibilityManager;
    private AccessibilityManager.TouchExplorationStateChangeListener touchExplorationStateChangeListener;

    /**
     * Handed to each UpNextBinder created in createViewHolder.
     */
    private final CarouselStates carouselStates;

    /**
     * This propagates state updates to all UpNext binders, telling each whether the state
     * changed from a previously known value.
     */
    private abstract class BinderStatePropagator<T> {
        /**
         * Null until the first update, so the first update always reports changed as false.
         */
        private T state;

        /**
         * Records the new value and calls onStateChange on each binder getBinders returns at that
         * moment; binders created later do not receive it. Example: state true, then update(false)
         * passes changed true, and a second update(false) passes changed false.
         */
        void update(final T newState) {
            boolean changed = state != null && !state.equals(newState);
            state = newState;
            for (final UpNextBinder binder : getBinders()) {
                onStateChange(binder, state, changed);
            }
        }

        abstract void onStateChange(UpNextBinder upNextBinder, T state, boolean changed);
    }

    /**
     * One propagator per binder setting; each remembers its own last value for the changed flag.
     */
    private final BinderStatePropagator<Boolean> mainPlaceholder = new BinderStatePropagator<>() {
        @Override
        void onStateChange(final UpNextBinder binder, final Boolean isVisible, final boolean changed) {
            binder.setMainPlaceholder(isVisible, changed);
        }
    };
    private final BinderStatePropagator<Boolean> recsPlaceholder = new BinderStatePropagator<>() {
        @Override
        void onStateChange(final UpNextBinder binder, final Boolean isVisible, final boolean changed) {
            binder.setRecsPlaceholder(isVisible, changed);
        }
    };
    private final BinderStatePropagator<Boolean> expandContinue = new BinderStatePropagator<>() {
        @Override
        void onStateChange(final UpNextBinder binder, final Boolean isExpanded, final boolean changed) {
            binder.setContinueExpanded(isExpanded, changed);
        }
    };

    /**
     * Unlike the other propagators, this one also writes upNextVisibility, mapping true to GONE
     * and false to VISIBLE.
     */
    private final BinderStatePropagator<Boolean> hideUpNext = new BinderStatePropagator<>() {
        @Override
        void update(final Boolean isHidden) {
            // Stored even when there are no binders, because getHeight, getHeaderVisibility and
            // createViewHolder read it.
            upNextVisibility = isHidden ? View.GONE : View.VISIBLE;
            super.update(isHidden);
        }

        @Override
        void onStateChange(final UpNextBinder binder, final Boolean isHidden, final boolean changed) {
            // The changed flag is ignored here.
            binder.setVisibility(upNextVisibility);
        }
    };

    /**
     * Keeps the application context rather than the one given, builds the adapter factory over the
     * disruptive switch, and starts the row height from the up_next_row_height dimension.
     */
    UpNextBinderManager(final Context context, final NetworkState networkState,
            final DisruptiveUpdateSwitch disruptiveToggle, final SharedPreferences sharedPrefs,
            final CarouselLimitConfig carouselLimitConfig, final CarouselStates carouselStates,
            final NonDisruptiveParent.NonDisruptiveItemIdentifier nonDisruptiveItemIdentifier,
            final RowSnapshot snapshot) {
        super(context, snapshot);

        this.context = context.getApplicationContext();
        this.networkState = networkState;
        this.adapterFactory = new DisruptiveAdapterFactory(disruptiveToggle, nonDisruptiveItemIdentifier);
        this.sharedPrefs = sharedPrefs;
        this.loadingTimer = new LoadingTimer(this);
        this.carouselLimitConfig = carouselLimitConfig;
        this.carouselStates = carouselStates;

        upNextSectionHeight = this.context.getResources().getDimensionPixelSize(R.dimen.up_next_row_height);
    }

    /**
     * Takes network state, the restorable preferences, the per-section item cache and the shared
     * CarouselStates from the app, with a new RowSnapshot.
     */
    public UpNextBinderManager(final LauncherApp app, final NonDisruptiveParent.NonDisruptiveItemIdentifier nonDisruptiveItemIdentifier) {
        this(app, app.getNetworkState(), new DisruptiveUpdateSwitch(app),
                LauncherPreferenceManager.getRestorableSharedPreferences(app),
                app.getUpNextItemsPerSectionCache(), CarouselStates.getInstance(), nonDisruptiveItemIdentifier, new RowSnapshot()
        );
    }

    @Override
    public void init(final View parent, final ImageLoader imageLoader, final TextColorProvider textColorProvider,
                     final ActionExecutor actionExecutor, final MapCache mapCache, final DataSource<LauncherCard> dataSource) {
        super.init(parent, imageLoader, textColorProvider, actionExecutor, mapCache, dataSource);

        this.mapCache = mapCache;
        // Seeds currUser so the first updateVisibilities resets the loading timer only if the
        // account changed after init.
        currUser = mapCache.getAccountId();
    }

    @Override
    protected DeliveriesAdapter createAdapter(final List<LauncherCard> cards,
            final ImageLoader imageLoader, final TextColorProvider textColorProvider, final ActionExecutor actionExecutor,
            final String nativeAppContentDescriptionTemplate, final MapCache mapCache, final Reference<View> parentView,
            final SectionalReportableSnapshot snapshot) {
        // The listener is built on every call and registered only when the parent view is still
        // referenced; toggling touch exploration rebinds every item of the current adapter.
        touchExplorationStateChangeListener = new AccessibilityManager.TouchExplorationStateChangeListener() {
            @Override
            public void onTouchExplorationStateChanged(final boolean isTouchExplorationEnabled) {
                //Refresh all items when touch exploration is toggled.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        };
        if (parentView.get() != null) {
            accessibilityManager = (AccessibilityManager) parentView.get().getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        }
        // Null when there was no parent view or no accessibility service, in which case
        // registration is skipped.
        if (accessibilityManager != null) {
            accessibilityManager.addTouchExplorationStateChangeListener(touchExplorationStateChangeListener);
        }
        // The factory records the adapter so disruptive switch changes refresh it too.
        return adapterFactory.createAdapter(
                cards, imageLoader, textColorProvider, actionExecutor, nativeAppContentDescriptionTemplate,
                mapCache, parentView, carouselLimitConfig, snapshot
        );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listener added in createAdapter; skipped when no accessibility manager was
        // found.
        if (accessibilityManager != null) {
            accessibilityManager.removeTouchExplorationStateChangeListener(touchExplorationStateChangeListener);
        }
    }

    /**
     * Recomputes every UpNext state from scratch; also runs from the loading timer's callback once
     * the timeout passes.
     */
    @Override
    protected void updateVisibilities() {
        // we need to handle parent visibility change before we get into any other logic otherwise
        // the following update calls would be skipped by early return statement.
        handleParentVisibilityChange(true);

        // Previous account, kept to detect a user switch.
        final String previousUser = currUser;
        currUser = mapCache == null ? null : mapCache.getAccountId();

        //Always reset the loading timer should the current user update.
        //When switching between two existing users, this avoids an invalid shared state of upNextVisibility.
        //e.g. User A and User B have the Up Next Continue card. However the current User is a new user that does not have Up Next card.
        //THEN if the counters for User A should have expired, User C would never see the loading placeholder.
        if (!Objects.equals(currUser, previousUser)) {
            loadingTimer.reset();
        }

        // Note: User will not be seeing Up Next when "Show Deliveries" setting is OFF or on a new user
        final boolean showDeliveries = sharedPrefs.getBoolean("pref_show_deliveries", true);
        // Needs both the preference, which defaults to true, and an account; otherwise the row is
        // hidden in the else branch.
        if (showDeliveries && currUser != null) {
            final boolean hasRegisteredUser = currUser != null;
            final boolean isOnline = networkState.isConnected();

            // checkRecContent(false) looks for any card that is not a recommendation card, which
            // is treated as continue content; true looks for recommendation cards.
            final boolean hasContinueContent = checkRecContent(false);
            final boolean hasRecContent = checkRecContent(true);

            // Read once so both placeholder decisions see the same expiry state.
            final boolean hasLoadingTimedOut = loadingTimer.isExpired();

            // Example: data source initialized, online, no cards of either kind and timer not
            // expired gives a main placeholder and no recs placeholder, so the row stays visible
            // and the timer starts; after 60 s the same inputs give no placeholder and the row is
            // hidden.
            final boolean showMainPlaceholder = shouldShowMainPlaceholder(
                    getDataSource(), hasLoadingTimedOut, isOnline, hasContinueContent, hasRecContent
            );
            final boolean showRecsPlaceholder = shouldShowRecsPlaceholder(
                    sharedPrefs, hasLoadingTimedOut, isOnline, hasContinueContent, hasRecContent
            );
            final boolean expandContinue = shouldExpandContinue(
                    hasContinueContent, hasRecContent, showMainPlaceholder, showRecsPlaceholder
            );

            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, String.format(
                        "isOnline: %s, hasContinueContent: %s, hasRecContent: %s, hasLoadingTimedOut: %s",
                        isOnline, hasContinueContent, hasRecContent, hasLoadingTimedOut)
                );
            }

            if (hasRegisteredUser && // Hide UpNext, if no Continue or Explore card.
                    !hasContinueContent && !hasRecContent &&
                    !showMainPlaceholder && !showRecsPlaceholder
            ) {
                if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                    FireLog.d(TAG, "Hide UpNext if missing Continue or Explore card");
                }
                hideUpNext.update(true);
            } else {
                hideUpNext.update(false);
                // The this. prefix picks the propagator field over the local boolean of the same
                // name.
                this.expandContinue.update(expandContinue);
                mainPlaceholder.update(showMainPlaceholder);
                recsPlaceholder.update(showRecsPlaceholder);

                // The timer runs only while a placeholder is shown; stop cancels the pending
                // callback but keeps the shared start time, so a later start continues the same 60
                // s window instead of opening a new one.
                if (!showMainPlaceholder && !showRecsPlaceholder) {
                    loadingTimer.stop();
                } else {
                    loadingTimer.start();
                }
            }
        } else {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, String.format(
                        "Hide UpNext for new user or unregistered user. DeliveriesHidden: %s, currUser: %s",
                        !showDeliveries, currUser
                ));
            }
            hideUpNext.update(true);
        }
    }

    /**
     * Stores the value and pushes it at once to non-disruptive builders of attached children,
     * passing animateTransition through.
     */
    public void setVisible(final boolean visible, final boolean animateTransition) {
        isVisible = visible;
        handleParentVisibilityChange(animateTransition);
    }

    /**
     * Walks only the children currently attached to each binder's card list and skips binders
     * without one; each child's holder is cast to DeliveryItemBinder, and its builder gets
     * isVisible when it implements NonDisruptiveParent.
     */
    private void handleParentVisibilityChange(final boolean animateTransitions) {
        for (final UpNextBinder upNextBinder : getBinders()) {
            if (upNextBinder.cardList == null) {
                continue;
            }
            for (int j = 0; j < upNextBinder.cardList.getChildCount(); j++) {
                final ViewBuilder builder = ((DeliveryItemBinder) upNextBinder.cardList.getChildViewHolder(
                        upNextBinder.cardList.getChildAt(j))).builder;
                if (builder instanceof NonDisruptiveParent) {
                    ((NonDisruptiveParent) builder).setParentVisible(isVisible, animateTransitions);
                }
            }
        }
    }

    /**
     * The main placeholder should only show if:
     * - it has not timed out
     * - the data source has incomplete results
     * - there is network connectivity but there are no recs and continue to display
     */
    private static boolean shouldShowMainPlaceholder(
            final DataSource<LauncherCard> dataSource, final boolean hasLoadingTimedOut,
            final boolean isOnline, final boolean hasContinueContent, final boolean hasRecContent) {
        // Timeout overrides every other input, so the main placeholder can stay up only for the
        // timer's window.
        if (hasLoadingTimedOut) {
            return false;
        }
        // An uninitialized data source shows the placeholder even offline; once initialized, it
        // takes being online with no cards at all.
        return !dataSource.isInitialized() ||
                (isOnline && !hasContinueContent && !hasRecContent);
    }


    /**
     * The recommendation placeholder should only show if:
     * - the separated-placeholder experiment is enabled
     * - recommendations are enabled in the preferences
     * - it has not timed out
     * - there is network connectivity and continue content but no recommendations to display
     */
    private static boolean shouldShowRecsPlaceholder(
            final SharedPreferences prefs, final boolean hasLoadingTimedOut, final boolean isOnline,
            final boolean hasContinueContent, final boolean hasRecContent) {
        // Defaults to true, so a missing preference counts as enabled.
        final boolean disabled = !prefs.getBoolean("pref_recommendations", true);
        // While the static flag is false, its default, this returns false whatever the other
        // inputs are.
        return SEPARATE_RECS_PLACEHOLDER_ENABLED && !disabled && !hasLoadingTimedOut &&
                isOnline && hasContinueContent && !hasRecContent;
    }

    private static boolean shouldExpandContinue(
            final boolean hasContinueContent, final boolean hasRecContent,
            final boolean showMainPlaceholder, final boolean showRecsPlaceholder) {
        // Example: continue cards only and no placeholder gives true; any recommendation card or
        // any shown placeholder gives false.
        return hasContinueContent && !hasRecContent &&
                !showMainPlaceholder && !showRecsPlaceholder;
    }

    /**
     * Returns true at the first card whose isRecCard result equals recOrContinue, and false for an
     * empty data source.
     */
    private boolean checkRecContent(final boolean recOrContinue) {
        for (final LauncherCard upNextCard : getDataSource().getItems()) {
            if (CardUtils.isRecCard(upNextCard) == recOrContinue) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getHeaderVisibility() {
        return upNextVisibility;
    }

    @Override
    public int getHeight() {
        // Adds the section height to the base height unless the row is GONE, so a hidden row takes
        // only the base height.
        return super.getHeight() + (upNextVisibility == View.GONE ? 0 : upNextSectionHeight);
    }

    @Override
    public int getViewType() {
        return VIEW_TYPE;
    }

    @Override
    protected UpNextBinder createViewHolder(final ViewGroup parent, final RowSnapshot snapshot) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.upnext_layout, parent, false);
        final RecyclerView recyclerView = view.findViewById(R.id.item_list);
        // Uses the layout manager defined below, so focusing a visible nested list does not scroll
        // this list.
        recyclerView.setLayoutManager(new UpNextLayoutManager(context));
        final UpNextBinder upNextBinder = new UpNextBinder(view, context, snapshot, carouselStates);
        // New holders take the stored visibility, because the propagators only reach binders that
        // already exist.
        upNextBinder.setVisibility(upNextVisibility);
        return upNextBinder;
    }

    @Override
    public boolean isSupportedView(final RecyclerView.ViewHolder viewHolder) {
        return viewHolder instanceof UpNextBinder;
    }

    @Override
    protected boolean checkEnabled() {
        // Always reports enabled; hiding the row goes through upNextVisibility.
        return true;
    }

    /**
     * Factory that produces {@link UpNextAdapter}. Maintains a collection of UpNextAdapters and
     * propagates any change to the {@link DisruptiveUpdateSwitch's} current state to those adapters.
     */
    static class DisruptiveAdapterFactory {
        /**
         * Weakly keyed set, so adapters no longer referenced elsewhere can be collected and drop
         * out of the refresh loop.
         */
        private final Set<RecyclerView.Adapter> adapters = Collections.newSetFromMap(new WeakHashMap<>());
        private final NonDisruptiveParent.NonDisruptiveItemIdentifier itemIdentifier;

        public DisruptiveAdapterFactory(
                final DisruptiveUpdateSwitch disruptiveToggle,
                final NonDisruptiveParent.NonDisruptiveItemIdentifier nonDisruptiveItemIdentifier) {
            // Wrapper that asks the toggle on every call, so a switch applies to existing adapters
            // on their next bind without rebuilding them.
            itemIdentifier = new NonDisruptiveParent.NonDisruptiveItemIdentifier() {

                @Override
                public String extractId(final Item item) {
                    return getIdentifierForCurrentTreatment().extractId(item);
                }

                @Override
                public boolean isIntrinsicallyVisible(final Item item) {
                    return getIdentifierForCurrentTreatment().isIntrinsicallyVisible(item);
                }

                /**
                 * Delegate to the current identifier
                 * @return current disruptive state ? NullNonDisruptiveIdentifier : nonDisruptiveItemIdentifier
                 */
                private NonDisruptiveParent.NonDisruptiveItemIdentifier getIdentifierForCurrentTreatment() {
                    return disruptiveToggle.isDisruptive()
                            ? NonDisruptiveParent.NullNonDisruptiveIdentifier.INSTANCE
                            : nonDisruptiveItemIdentifier;
                }
            };

            // On a switch, every tracked adapter rebinds its items, picking up the identifier for
            // the new state.
            disruptiveToggle.addListener(new DisruptiveUpdateSwitch.Listener() {
                @Override
                public void onChange(final boolean newDisruptiveState) {
                    if (FireLog.isLoggable(TAG, Log.INFO)) {
                        FireLog.i(TAG, "Adapters switching disruptiveness to " + newDisruptiveState);
                    }
                    for (final RecyclerView.Adapter adapter : adapters) {
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }

        UpNextAdapter createAdapter(final List<LauncherCard> cards, final ImageLoader imageLoader,
                final TextColorProvider textColorProvider, final ActionExecutor actionExecutor,
                final String nativeAppContentDescriptionTemplate, final MapCache mapCache, final Reference<View> parentView, final CarouselLimitConfig carouselLimitConfig, final SectionalReportableSnapshot snapshot) {
            final UpNextAdapter row = new UpNextAdapter(
                    cards, imageLoader, textColorProvider, actionExecutor,
                    nativeAppContentDescriptionTemplate, mapCache, parentView, carouselLimitConfig, itemIdentifier, snapshot
            );
            // Registered so later toggle changes refresh this adapter too.
            adapters.add(row);
            return row;
        }
    }

    /**
     * A timer which notifies its owner when an expiration delay has passed since the the first
     * call to {@link #start()} was made.
     * <p>
     * If {@link #start()} is called after the timer has expired, it will not be restarted.
     * </p>
     */
    private static class LoadingTimer {
        /**
         * Static, so one start time is shared by every LoadingTimer; zero means no window has
         * started.
         */
        private static long startTime;

        /**
         * Prevents posting the updater twice and makes stop do nothing when not running.
         */
        private boolean isRunning;

        /**
         * Weak, so the timer does not by itself keep the manager reachable; a collected manager
         * makes start, stop and the callback do nothing.
         */
        private final WeakReference<UpNextBinderManager> binderManagerRef;

        /**
         * Posted to the parent view; when it fires, updateVisibilities sees isExpired true and
         * drops the placeholders.
         */
        private final Runnable visibilityUpdater = new Runnable() {
            @Override
            public void run() {
                final UpNextBinderManager binderManager = binderManagerRef.get();
                if (binderManager != null) {
                    binderManager.updateVisibilities();
                }
            }
        };

        public LoadingTimer(UpNextBinderManager binderManager) {
            binderManagerRef = new WeakReference<>(binderManager);
        }

        /**
         * Records the start time only if none is set, then posts the updater for the time left in
         * the window.
         */
        void start() {
            if (isRunning) {
                return;
            }
            isRunning = true;

            UpNextBinderManager binderManager = binderManagerRef.get();
            View parent = binderManager != null ? binderManager.getParentView() : null;
            if (parent == null) {
                return;
            }

            long current = SystemClock.uptimeMillis();
            if (startTime <= 0) {
                startTime = current;
            }

            // reschedule the timer to send an update when the elapsed time has suddenly passed
            long startDifference = startTime + LOADING_TIMEOUT_MILLIS + 1L - current;
            // Example: startTime 1000 ms and now 21000 ms give 1000 + 60000 + 1 - 21000 = 40001
            // ms. The extra millisecond makes the callback run after the 60 s mark, so isExpired
            // is already true when updateVisibilities runs; a window already past clamps to 0 and
            // posts at once.
            startDifference = Math.max(0L, startDifference);
            parent.postDelayed(visibilityUpdater, startDifference);
        }

        /**
         * Only cancels the pending callback; the start time is kept.
         */
        void stop() {
            if (!isRunning) {
                return;
            }
            isRunning = false;
            UpNextBinderManager binderManager = binderManagerRef.get();
            View parent = binderManager != null ? binderManager.getParentView() : null;
            if (parent == null) {
                return;
            }
            parent.removeCallbacks(visibilityUpdater);
        }

        /**
         * Clears the shared start time so the next start opens a new 60 s window, then cancels any
         * pending callback.
         */
        void reset() {
            startTime = 0;
            stop();
        }

        boolean isExpired() {
            // A start time of zero never counts as expired. Example: startTime 1000 is expired
            // from uptime 61000 on.
            return 0 < startTime
                    && startTime <= SystemClock.uptimeMillis() - LOADING_TIMEOUT_MILLIS;
        }
    }

    /**
     * Layout manager for the UpNext RecyclerView. When the newly focused view is a RecyclerView
     * that is currently visible on screen, the focus request is treated as handled via
     * {@link #onRequestChildFocus(RecyclerView, RecyclerView.State, View, View) } so the list
     * does not scroll.
     */
    private static class UpNextLayoutManager extends CarouselLinearLayoutManager {
        private final Rect childVisibleRect = new Rect();

        public UpNextLayoutManager(final Context context) {
            super(context);
        }

        @Override
        public boolean onRequestChildFocus(final RecyclerView parent, final RecyclerView.State state, final View child, final View focused) {
            // getGlobalVisibleRect returns true when any part of the view is on screen; the
            // request is then reported as handled and no scroll to the child happens.
            if (focused instanceof RecyclerView && focused.getGlobalVisibleRect(childVisibleRect)) {
                return true;
            } else {
                return super.onRequestChildFocus(parent, state, child, focused);
            }
        }
    }
}
