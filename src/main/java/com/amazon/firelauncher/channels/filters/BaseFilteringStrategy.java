/*
 * Provides the shared listener bookkeeping and a default allow-everything filter set for filtering
 * strategies. Listeners are held in a copy-on-write set, and notification hands a shared runnable
 * to Utils.runOnMain; that runnable walks a snapshot of the set. A strategy built with
 * propagatesEvents gets a single startPropagatingEvents call, with the caller's context, on its
 * first getCardFilters. A static helper unwraps contexts to reach the LauncherApp.
 */
package com.amazon.firelauncher.channels.filters;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.LauncherApp;
import com.amazon.firelauncher.legacy.FilteringStrategy;
import com.amazon.firelauncher.templatedatasources.Filterable;
import com.amazon.firelauncher.templatedatasources.LauncherCard;
import com.amazon.firelauncher.utils.Utils;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class BaseFilteringStrategy implements FilteringStrategy {
    private static final String TAG = FireLog.getTag(BaseFilteringStrategy.class);

    /**
     * Copy-on-write, so adding a listener twice keeps one entry and iteration sees a snapshot
     * unaffected by concurrent changes.
     */
    protected final Set<FilterSetChangeListener> listeners = new CopyOnWriteArraySet<>();
    /**
     * Three states: null means propagation is off, FALSE means it is enabled but not started, and
     * TRUE means it has started.
     */
    private Boolean propagatingEvents;

    public BaseFilteringStrategy() {
        this(false);
    }

    public BaseFilteringStrategy(final boolean propagatesEvents) {
        propagatingEvents = propagatesEvents ? Boolean.FALSE : null;
    }

    @Override
    public void registerListener(final FilterSetChangeListener listener) {
        // Null listeners are dropped, so the notifier never calls through a null.
        if(listener != null) {
            listeners.add(listener);
        }
    }

    @Override
    public void unregisterListener(FilterSetChangeListener listener) {
        listeners.remove(listener);
    }

    protected void notifyListeners() {
        Utils.runOnMain(notifier);
    }

    private final Runnable notifier = new Runnable() {
        @Override
        public void run() {
            for(FilterSetChangeListener listener : listeners) {
                if(FireLog.isLoggable(TAG, Log.DEBUG)) {
                    FireLog.d(TAG, "filterSet changed notifying listener " + listener);
                }
                listener.onFilterSetChanged();
            }
        }
    };

    protected void startPropagatingEvents(final Context context) {
        // Does nothing by default; subclasses override to start propagating events.
    }

    /**
     * Resolves by type. An Activity or Service moves to its Application, an Application that is
     * not a LauncherApp ends with null, other wrappers unwrap to their base context, and anything
     * else retries with its application context. Example: a ContextWrapper around an Activity
     * unwraps once, then follows that Activity's application.
     */
    protected static LauncherApp findLauncherApp(Context context) {
        if(context == null) {
            return null;
        }
        if (context instanceof LauncherApp) {
            return (LauncherApp) context;
        }
        if (context instanceof Activity) {
            return findLauncherApp(((Activity) context).getApplication());
        }
        if (context instanceof Service) {
            return findLauncherApp(((Service) context).getApplication());
        }
        if (context instanceof Application) {
            // An application that is not a LauncherApp ends the search.
            return null;
        }
        if (context instanceof ContextWrapper) {
            return findLauncherApp(((ContextWrapper) context).getBaseContext());
        }
        return findLauncherApp(context.getApplicationContext());
    }

    @Override
    public Set<Filterable.Filter<LauncherCard>> getCardFilters(Context context) {
        // Only the FALSE state triggers this, and it is set to TRUE before the call, so
        // startPropagatingEvents runs at most once per instance on this path.
        if(Boolean.FALSE.equals(propagatingEvents)) {
            propagatingEvents = Boolean.TRUE;
            startPropagatingEvents(context);
        }
        // Allows every card; subclasses override this to supply real filters.
        return Collections.singleton(BasicCardFilters.ALL);
    }
}
