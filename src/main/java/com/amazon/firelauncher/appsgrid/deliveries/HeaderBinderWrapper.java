/*
 * Presents several swappable header binders to the apps grid as one header, delegating most calls
 * to a single preferred binder. The preferred binder is the first enabled entry of the list, or
 * the default binder when none is enabled; it starts as the default and is recomputed by init and
 * by evaluate. Binding and unbinding go instead to whichever list entry claims the given view
 * holder. When the preferred binder changes, or when the preferred binder itself reports new
 * bounds, every listener registered on the wrapper gets onLayoutBoundsChanged. init must be called
 * after construction for inner bounds changes to be forwarded.
 */
package com.amazon.firelauncher.appsgrid.deliveries;

import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.LauncherState;
import com.amazon.firelauncher.appsgrid.ui.HeaderBinder;
import com.amazon.firelauncher.metrics.ImpressionMetricsHandler;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A HeaderBinderWrapper used to track all the header objects in the system,
 * then decide which header item should be used.
 */

public class HeaderBinderWrapper implements SwappableHeaderBinder {
    private static final String TAG = FireLog.getTag(HeaderBinderWrapper.class);
    /**
     * Order matters: the earliest enabled entry becomes preferred, and the first entry that
     * supports a view holder handles its binding.
     */
    private final List<? extends SwappableHeaderBinder> headerBinders;
    /**
     * Copy-on-write set, so listeners may register or unregister while a notification loop is
     * running without breaking the iteration; a listener added twice is stored once.
     */
    private final Set<HeaderBinder.BoundsChangedListener> boundsChangedListeners = new CopyOnWriteArraySet<>();

    /**
     * Target of most delegated calls; compared by identity to detect a change of choice.
     */
    private SwappableHeaderBinder preferredHeader = null;
    /**
     * Fallback used when no list entry is enabled; it may or may not also appear in the list.
     */
    private final SwappableHeaderBinder defaultHeader;

    public HeaderBinderWrapper(final List<? extends SwappableHeaderBinder> headerBinderList, final SwappableHeaderBinder defaultHeaderBinder) {
        this.headerBinders = headerBinderList;
        this.preferredHeader = defaultHeaderBinder;
        this.defaultHeader = defaultHeaderBinder;
    }

    /**
     * Forwarding listeners are attached before the first selection, so bounds reports from the
     * inner binders reach this wrapper's listeners from then on.
     */
    public void init() {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "In init");
        }
        setListener();
        updatePreferredHeader();
    }

    // HeaderBinder interface implementation

    @Override
    public int getViewType() {
        return preferredHeader.getViewType();
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(final ViewGroup parent) {
        return preferredHeader.createViewHolder(parent);
    }

    @Override
    public void bindViewHolder(final RecyclerView.ViewHolder viewHolder) {
        // Picks the first list entry that claims the holder rather than the preferred binder, so a
        // holder created by a previously preferred binder is still bound by its own binder; a
        // holder no entry claims is ignored.
        for (SwappableHeaderBinder header : headerBinders) {
            if (header.isSupportedView(viewHolder)) {
                header.bindViewHolder(viewHolder);
                return;
            }
        }
    }

    @Override
    public void unbindViewHolder(final RecyclerView.ViewHolder viewHolder) {
        // Same lookup as binding, so a holder is unbound by the binder that claims it.
        for (SwappableHeaderBinder header : headerBinders) {
            if (header.isSupportedView(viewHolder)) {
                header.unbindViewHolder(viewHolder);
                return;
            }
        }
    }

    @Override
    public void registerBoundsChangedListener(final HeaderBinder.BoundsChangedListener lis) {
        boundsChangedListeners.add(lis);
    }

    @Override
    public void unregisterBoundsChangedListener(final HeaderBinder.BoundsChangedListener lis) {
        boundsChangedListeners.remove(lis);
    }

    @Override
    public int getHeaderVisibility() {
        return preferredHeader.getHeaderVisibility();
    }

    @Override
    public int getHeight() {
        return preferredHeader.getHeight();
    }

    @Override
    public boolean isEnabled() {
        return preferredHeader.isEnabled();
    }

    @Override
    public boolean evaluate() {
        boolean needUpdate = false;

        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Evaluate preferred header binder");
        }
        // Every binder's evaluate runs because it is called before needUpdate in the condition;
        // the flag only records whether any of them changed. Reselection happens only then, and
        // true comes back only if the preferred binder actually changed.
        for (SwappableHeaderBinder header : headerBinders) {
            if (header.evaluate() || needUpdate) {
                needUpdate = true;
            }
        }
        if (needUpdate) {
            return updatePreferredHeader();
        }
        return false;
    }

    @Override
    public boolean isSupportedView(final RecyclerView.ViewHolder viewHolder) {
        return preferredHeader.isSupportedView(viewHolder);
    }

    // LifecycleCallbacks interface implementation
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        for (SwappableHeaderBinder header : headerBinders) {
            header.onCreate(savedInstanceState);
        }
    }

    @Override
    public void onStart() {
        // Only the preferred binder receives start, resume, pause and stop, while create, destroy
        // and state saving reach every list entry.
        preferredHeader.onStart();
    }

    @Override
    public void onResume() {
        preferredHeader.onResume();
    }

    @Override
    public void onPause() {
        preferredHeader.onPause();
    }

    @Override
    public void onStop() {
        preferredHeader.onStop();
    }

    @Override
    public void onDestroy() {
        for (SwappableHeaderBinder header : headerBinders) {
            header.onDestroy();
        }
        defaultHeader.onDestroy();
        boundsChangedListeners.clear();
        // The preferred binder leaves edit mode listening and is replaced with a
        // DummyHeaderBinder, so later delegated calls go to that instead.
        LauncherState.getEditModeController().removeEditModeListener(preferredHeader);
        preferredHeader = new DummyHeaderBinder();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        for (SwappableHeaderBinder header : headerBinders) {
            header.onSaveInstanceState(outState);
        }
    }

    /**
     * Scans in list order and stops at the first enabled binder; for example with entries A
     * disabled and B enabled, B becomes preferred and the default is not consulted.
     */
    private boolean updatePreferredHeader() {
        for (SwappableHeaderBinder header : headerBinders) {
            if (header.isEnabled()) {
                return notifyListenersIfNeeded(header);
            }
        }
        return notifyListenersIfNeeded(defaultHeader);
    }

    /**
     * If the preferred header changes, switch to it and notify the bounds changed listeners.
     *
     * @return false if (preferredHeader == newPreferredHeader)
     * true otherwise
     */
    private boolean notifyListenersIfNeeded(final SwappableHeaderBinder newPreferredHeader) {
        // When the choice is unchanged the current binder is still added as an edit mode listener,
        // which covers the first call from init where the default is already preferred; listeners
        // are not notified and false is returned.
        if (preferredHeader == newPreferredHeader) {
            LauncherState.getEditModeController().addEditModeListener(preferredHeader);
            return false;
        }
        if (preferredHeader != null) {
            // The outgoing binder is detached from edit mode events before the new one is
            // attached, so only the preferred binder follows edit mode.
            LauncherState.getEditModeController().removeEditModeListener(preferredHeader);
        }
        preferredHeader = newPreferredHeader;
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "preferredHeader updated to " + preferredHeader.getClass().getSimpleName());
        }
        LauncherState.getEditModeController().addEditModeListener(preferredHeader);
        // The new header may have a different height and view type, so every wrapper listener is
        // told the layout bounds changed.
        for (HeaderBinder.BoundsChangedListener lis : boundsChangedListeners) {
            lis.onLayoutBoundsChanged();
        }
        return true;
    }

    /**
     * Set listener to all the registered headerBinders.
     */
    private void setListener() {
        for (SwappableHeaderBinder header : headerBinders) {
            // Each inner binder gets its own forwarder tied to it, so later bounds reports can be
            // filtered by which binder sent them.
            header.registerBoundsChangedListener(new ListenerForwarding(header));
        }
        // The default binder is covered separately when it is not in the list, so its bounds
        // changes are also forwarded while it is preferred.
        if (!headerBinders.contains(defaultHeader)) {
            defaultHeader.registerBoundsChangedListener(new ListenerForwarding(defaultHeader));
        }
    }

    @Override
    public void setImpressionHandler(final ImpressionMetricsHandler handler) {
        this.preferredHeader.setImpressionHandler(handler);
    }

    @Override
    public void onEditModeStart() {
        this.preferredHeader.onEditModeStart();
    }

    @Override
    public void onEditModeEnd() {
        this.preferredHeader.onEditModeEnd();
    }

    /**
     * Bounds reports from a binder that is not currently preferred are dropped, since the
     * wrapper's height and visibility follow the preferred binder only.
     */
    private class ListenerForwarding implements HeaderBinder.BoundsChangedListener {
        private final SwappableHeaderBinder headerBinder;

        ListenerForwarding(final SwappableHeaderBinder binder) {
            headerBinder = binder;
        }

        @Override
        public void onLayoutBoundsChanged() {
            if (preferredHeader == headerBinder) {
                for (HeaderBinder.BoundsChangedListener lis : boundsChangedListeners) {
                    lis.onLayoutBoundsChanged();
                }
            }
        }
    }
}
