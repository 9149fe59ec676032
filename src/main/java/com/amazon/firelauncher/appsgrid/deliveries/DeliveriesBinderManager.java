/*
 * Drives a header row that shows delivery cards from a DataSource inside a host RecyclerView. init
 * stores the parent view and data source, registers the data source listener, builds one shared
 * DeliveriesAdapter and hands it to any row binders already tracked. bindViewHolder adds each
 * bound row to a weakly held set and wires it to the adapter and the impression handler;
 * unbindViewHolder undoes both. Data source callbacks push the full current item list into the
 * adapter, let the subclass refresh visibility, and notify bounds listeners when getHeight
 * changes. Before the first frame is drawn, while the header is INVISIBLE, those callbacks
 * collapse into one deferred full reload.
 */
package com.amazon.firelauncher.appsgrid.deliveries;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firecard.view.images.ImageLoader;
import com.amazon.firecard.view.metrics.SectionalReportableSnapshot;
import com.amazon.firecard.view.text.TextColorProvider;
import com.amazon.firelauncher.R;
import com.amazon.firelauncher.appsgrid.ui.HeaderBinder;
import com.amazon.firelauncher.metrics.ImpressionMetricsHandler;
import com.amazon.firelauncher.metrics.viewability.RowSnapshot;
import com.amazon.firelauncher.services.ForegroundPoster;
import com.amazon.firelauncher.services.MapCache;
import com.amazon.firelauncher.services.PostDrawPoster;
import com.amazon.firelauncher.templatedatasources.BaseDataSource;
import com.amazon.firelauncher.templatedatasources.DataSource;
import com.amazon.firelauncher.templatedatasources.LauncherCard;
import com.amazon.firelauncher.utils.Systrace;
import com.amazon.firelauncher.utils.Utils;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Base class for header bindment with the intent on getting deliveries cards from a certain DataSource to a RecyclerView
 *
 * @param <RowBinder> requested RowBinder's type
 */
public abstract class DeliveriesBinderManager<RowBinder extends DeliveriesBinder> implements SwappableHeaderBinder
{
    /**
     * Notified only when getHeight differs from previousHeight; being a HashSet, a listener
     * registered twice is still called once.
     */
    protected final Set<HeaderBinder.BoundsChangedListener> boundsChangedListeners = new HashSet<>();
    /**
     * Created once in init and shared by every row binder; it is null before init, so evaluate,
     * setImpressionHandlers and the listener callbacks rely on init having run.
     */
    protected DeliveriesAdapter adapter;
    private static final String TAG = FireLog.getTag(DeliveriesBinderManager.class);
    /**
     * Keys are held weakly, so a row the RecyclerView drops without unbindViewHolder can still be
     * collected, and the lifecycle loops only reach rows still alive.
     */
    private final Set<RowBinder> binders = Collections.newSetFromMap(new WeakHashMap<RowBinder, Boolean>());
    /**
     * Starts as a weak reference to null, so getParentView returns null before init and
     * delayDelivery then never defers.
     */
    private Reference<View> parentView = new WeakReference<>(null);
    private DataSource<LauncherCard> dataSource;
    /**
     * Flipped once by the runnable posted in init; after that, data source events are never
     * deferred again.
     */
    private boolean isFirstFrameDrawn = false;
    private boolean isEnabled;
    /**
     * get() on this returns null until setImpressionHandler runs, so bind and unbind skip metrics
     * registration in that state.
     */
    private Reference<ImpressionMetricsHandler> impressionHandler = Utils.WeakReferencePool.nullReference();
    /**
     * Height last reported to bounds listeners; init seeds it from getHeight so the first
     * notification needs a real change.
     */
    private int previousHeight;
    private final RowSnapshot snapshot;
    /**
     * Non-null only while a deferred reload is pending; the posted runnable clears it, so any
     * burst of deferred events schedules at most one reload.
     */
    private ForegroundPoster postDrawPoster;
    /**
     * Accessibility string handed to the adapter; each item formats it with its own description,
     * position and count.
     */
    private final String contentDescriptionTemplate;
    private ActionExecutor actionExecutor;
    /**
     * Header height in pixels, read once from resources; getHeight returns it unchanged.
     */
    private int spacerTop;

    public DeliveriesBinderManager(Context context) {
        this(context,  new RowSnapshot());
    }

    public DeliveriesBinderManager(Context context, RowSnapshot snapshot) {
        // A non-null placeholder lets onDestroy unregister the listener without a null check even
        // when init never ran.
        dataSource = BaseDataSource.NULL_DATA_SOURCE;
        Resources resources = context.getResources();

        this.spacerTop = context.getResources().getDimensionPixelSize(R.dimen.magazine_header_height);
        contentDescriptionTemplate = resources.getString(R.string.acc_item);
        this.snapshot = snapshot;
    }

    /**
     * Must run before rows are bound or data events arrive, since it creates the adapter that
     * those paths dereference.
     */
    public void init(@NonNull View parentView,
                     @NonNull ImageLoader imageLoader,
                     @NonNull TextColorProvider colorProvider,
                     @NonNull ActionExecutor actionExecutor,
                     @NonNull MapCache mapCache,
                     @NonNull DataSource<LauncherCard> dataSource) {
        if (FireLog.isLoggable(TAG, Log.DEBUG))
            FireLog.d(TAG, "init");

        Systrace.traceBegin("DeliveriesBinderManager::init");
        try {
            this.isEnabled = checkEnabled();
            this.previousHeight = getHeight();
            this.parentView = new WeakReference<>(parentView);
            this.dataSource = dataSource;
            this.actionExecutor = actionExecutor;
            dataSource.registerListener(dataSourceListener);

            // The adapter gets the same weak parent reference this class holds, so neither keeps
            // the parent view alive.
            adapter = createAdapter(dataSource.getItems(), imageLoader, colorProvider, actionExecutor, contentDescriptionTemplate, mapCache, this.parentView, snapshot);

            // Kept local: delayDelivery() only posts its own deferred reload while the
            // postDrawPoster field is null.
            ForegroundPoster firstFramePoster = new PostDrawPoster(parentView, 1);
            // Once this runnable runs, delayDelivery stops deferring; until then updates may be
            // held back while the header is INVISIBLE.
            firstFramePoster.post(new Runnable() {
                @Override
                public void run() {
                    isFirstFrameDrawn = true;
                }
            });

            // Rows bound before init, or bound to an earlier adapter, are switched to the newly
            // created one.
            for (Iterator<RowBinder> iterator = binders.iterator(); iterator.hasNext(); ) {
                RowBinder element = iterator.next();
                element.setAdapter(adapter);
            }

            updateVisibilities();
        } finally {
            Systrace.traceEnd();
        }
    }

    /**
     * Subclasses may override to supply another adapter; the default passes every argument
     * straight through.
     */
    protected DeliveriesAdapter createAdapter(List<LauncherCard> initialCards,
                                         ImageLoader imageLoader,
                                         TextColorProvider colorProvider,
                                         ActionExecutor actionExecutor,
                                         String contentDescriptionTemplate,
                                         MapCache mapCache,
                                         Reference<View> parentView,
                                         SectionalReportableSnapshot snapshot) {
        return new DeliveriesAdapter(
                initialCards,
                imageLoader,
                colorProvider,
                actionExecutor,
                contentDescriptionTemplate,
                mapCache,
                parentView,
                snapshot);
    }

    protected DataSource<LauncherCard> getDataSource() {
        return dataSource;
    }

    /**
     * Base height is constant, so notifyBoundsChangedListenersIfNeeded only fires if a subclass
     * overrides this to vary.
     */
    @Override
    public int getHeight() {
        return spacerTop;
    }

    protected Set<RowBinder> getBinders() {
        return binders;
    }

    protected View getParentView() {
        return parentView.get();
    }

    @Override
    @Nullable
    public final RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        Systrace.traceBegin("DeliveriesBinderManager::createViewHolder");
        try {
            return createViewHolder(parent, snapshot);
        } finally {
            Systrace.traceEnd();
        }
    }

    @Override
    public void bindViewHolder(final RecyclerView.ViewHolder holder) {
        Systrace.traceBegin("DeliveriesBinderManager::bindViewHolder");
        try {
            if (FireLog.isLoggable(TAG, Log.DEBUG))
                FireLog.d(TAG, "bindViewHolder");

            // Unsupported holders are reported through warnOrDie and left untouched, which keeps
            // the unchecked cast below from failing.
            if (!isSupportedView(holder)) {
                RuntimeUtils.warnOrDie(TAG, "Asked to bind an unrecognized viewHolder type: " + holder.getClass().getSimpleName());
                return;
            }
            RowBinder binder = (RowBinder) holder;
            // Tracked so lifecycle and edit-mode calls reach this row.
            binders.add(binder);
            ImpressionMetricsHandler impressionHandler = this.impressionHandler.get();
            if (impressionHandler != null)
                impressionHandler.addRecyclerView(binder.cardList);
            // The row receives the shared adapter and the current header visibility before the
            // subclass recomputes visibilities.
            binder.setUp(adapter, getHeaderVisibility());

            updateVisibilities();
        } finally {
            Systrace.traceEnd();
        }
    }

    @Override
    public void unbindViewHolder(final RecyclerView.ViewHolder holder) {
        Systrace.traceBegin("DeliveriesBinderManager::unbindViewHolder");
        try {
            if (FireLog.isLoggable(TAG, Log.DEBUG))
                FireLog.d(TAG, "unbindViewHolder");

            if (!isSupportedView(holder)) {
                RuntimeUtils.warnOrDie(TAG, "Asked to unbind an unrecognized viewHolder type: " + holder.getClass().getSimpleName());
                return;
            }
            // Removed before tearDown so later lifecycle loops no longer reach this row.
            binders.remove(holder);
            ImpressionMetricsHandler impressionHandler = this.impressionHandler.get();
            if (impressionHandler != null)
                impressionHandler.removeRecyclerView(((RowBinder) holder).cardList);
            ((RowBinder) holder).tearDown();
        } finally {
            Systrace.traceEnd();
        }
    }

    @Override
    public boolean isEnabled() {
        return isEnabled;
    }

    @Override
    public boolean evaluate() {
        // Rebinds the adapter only when the enabled state flips: if isEnabled is true and
        // checkEnabled now returns false, isEnabled becomes false, the adapter refreshes and true
        // is returned; an immediate second call returns false.
        boolean isVisible = checkEnabled();

        boolean changed = false;
        if (isEnabled != isVisible) {
            isEnabled = isVisible;
            adapter.notifyDataSetChanged();
            changed = true;
        }
        return changed;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Each lifecycle call is forwarded only to rows still in the weak set, in no fixed order.
        for (RowBinder binder : binders) {
            binder.onCreate(savedInstanceState);
        }
    }

    @Override
    public void onStart() {
        for (RowBinder binder : binders) {
            binder.onStart();
        }
    }

    @Override
    public void onResume() {
        for (RowBinder binder : binders) {
            binder.onResume();
        }
    }

    @Override
    public void onPause() {
        for (RowBinder binder : binders) {
            binder.onPause();
        }
    }

    @Override
    public void onStop() {
        for (RowBinder binder : binders) {
            binder.onStop();
        }
    }

    @Override
    public void onDestroy() { // Clean memory
        // Unregisters from the current source before swapping in the placeholder; a deferred
        // reload that still runs afterwards reads from the placeholder.
        boundsChangedListeners.clear();
        dataSource.unregisterListener(dataSourceListener);
        binders.clear();
        impressionHandler = Utils.WeakReferencePool.nullReference();
        dataSource = BaseDataSource.NULL_DATA_SOURCE;
        // actionExecutor stays null if init never ran.
        if (actionExecutor != null)
            actionExecutor.tearDown();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        for (RowBinder binder : binders) {
            binder.onSaveInstanceState(outState);
        }
    }

    @Override
    public void setImpressionHandler(ImpressionMetricsHandler handler) {
        // Held weakly; rows already bound are not registered retroactively, only those bound
        // afterwards.
        impressionHandler = new WeakReference<>(handler);
    }

    public void setImpressionHandlers(Map<Integer, Reference<ImpressionMetricsHandler>> handlers) {
        // Forwarded to the adapter, so it needs init to have run.
        adapter.setImpressionHandlers(handlers);
    }

    /**
     * With previousHeight 120 and getHeight 120 nothing happens; if getHeight returns 0, the
     * change is logged, 0 is stored and each listener is called once.
     */
    private void notifyBoundsChangedListenersIfNeeded() {
        int currentHeight = getHeight();
        if (currentHeight != previousHeight) {
            if (FireLog.isLoggable(TAG, Log.DEBUG))
                FireLog.d(TAG, String.format(Locale.US, "Notifying BoundsChangedListeners due to height change: %d -> %d", previousHeight, currentHeight));

            previousHeight = currentHeight;
            for (HeaderBinder.BoundsChangedListener listener  : boundsChangedListeners) {
                listener.onLayoutBoundsChanged();
            }
        }
    }

    /**
     * Decides whether the header is enabled; called from init and evaluate.
     */
    protected abstract boolean checkEnabled();

    /**
     * Called after init, after each bind and after each applied or deferred data change.
     */
    protected abstract void updateVisibilities();

    /**
     * Builds one row holder; the caller treats it as the type isSupportedView accepts.
     */
    protected abstract RowBinder createViewHolder(ViewGroup parent, RowSnapshot snapshot);

    @Override
    public void registerBoundsChangedListener(HeaderBinder.BoundsChangedListener listener) {
        boundsChangedListeners.add(listener);
    }

    @Override
    public void unregisterBoundsChangedListener(HeaderBinder.BoundsChangedListener listener) {
        boundsChangedListeners.remove(listener);
    }

    @Override
    public void onEditModeStart() {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Handling edit mode start");
        }

        // Edit mode makes each row intercept touches, show a scrim and hide its card list from
        // accessibility; onEditModeEnd reverses each step.
        for (RowBinder binder : getBinders()) {
            binder.enableInterceptTouchEvents();
            binder.displayScrim();
            binder.cardList.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        }
    }

    @Override
    public void onEditModeEnd() {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Handling edit mode end");
        }

        for (RowBinder binder : getBinders()) {
            binder.disableInterceptTouchEvents();
            binder.hideScrim();
            binder.cardList.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        }
    }

    /**
     * Each callback loads the full current list into the adapter, then issues the narrowest
     * matching notify call.
     */
    private final DataSource.DataSourceListener<LauncherCard> dataSourceListener = new DataSource.DataSourceListener<LauncherCard>() {
        @Override
        public void onReloaded(DataSource<LauncherCard> dataSource, List<LauncherCard> before, List<LauncherCard> after) {
            // A deferred event returns here; the deferred run later does a full reload, covering
            // this change.
            if (delayDelivery()) return;

            adapter.setCards(dataSource.getItems());
            adapter.notifyDataSetChanged();
            updateVisibilities();
            notifyBoundsChangedListenersIfNeeded();
        }

        @Override
        public void onAdded(DataSource<LauncherCard> dataSource, LauncherCard item, int index) {
            if (delayDelivery()) return;

            adapter.setCards(dataSource.getItems());
            adapter.notifyItemInserted(index);
            updateVisibilities();
            notifyBoundsChangedListenersIfNeeded();
        }

        @Override
        public void onRemoved(DataSource<LauncherCard> dataSource, LauncherCard item, int index) {
            if (delayDelivery()) return;

            adapter.setCards(dataSource.getItems());
            adapter.notifyItemRemoved(index);
            updateVisibilities();
            notifyBoundsChangedListenersIfNeeded();
        }

        @Override
        public void onUpdated(DataSource<LauncherCard> dataSource, LauncherCard item, LauncherCard newItem, int prevIndex, int newIndex) {
            if (delayDelivery()) return;

            adapter.setCards(dataSource.getItems());
            // For prevIndex 2 and newIndex 0 the adapter is told the item moved 2 to 0, then
            // position 0 is rebound.
            if (prevIndex != newIndex) {
                adapter.notifyItemMoved(prevIndex, newIndex);
            }
            adapter.notifyItemChanged(newIndex);
            updateVisibilities();
            notifyBoundsChangedListenersIfNeeded();
        }

        // Returns true when the event was deferred; on the non-deferred path it runs
        // updateVisibilities, and the caller runs it again after the adapter update.
        private boolean delayDelivery() {
            View parentView = getParentView();
            // While the header is invisible and the first frame isn't drawn yet, defer the update until after the next draw
            if (parentView != null && !isFirstFrameDrawn && getHeaderVisibility() == View.INVISIBLE) {
                if (postDrawPoster == null) {
                    postDrawPoster = new PostDrawPoster(parentView, 1);
                    postDrawPoster.post(new Runnable() {
                        @Override
                        public void run() {
                            // Cleared first so a later deferred event can schedule a new reload;
                            // the reload reads whatever dataSource is current at run time.
                            postDrawPoster = null;
                            updateVisibilities();
                            adapter.setCards(dataSource.getItems());
                            adapter.notifyDataSetChanged();
                            notifyBoundsChangedListenersIfNeeded();
                        }
                    });
                }
                return true;
            } else {
                updateVisibilities();
                return false;
            }
        }
    };
}
