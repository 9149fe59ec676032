/*
 * Decides whether the search app widget can be shown, by reading a secure setting and the list of
 * installed widget providers, and binds a fresh widget id each time it decides. create() builds
 * the manager and posts initialisation to a dedicated worker thread. That work runs the first
 * rebuild and registers a content observer on the setting. Each rebuild, whether from init, the
 * observer or a provider change, makes a new host and computes a SearchAppWidgetState. It then
 * starts or stops host listening on the worker and posts to the main handler to publish the state
 * and notify listeners. Callers register listeners from any thread and get back the last published
 * state.
 */
package com.amazon.firelauncher.search;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.utils.Utils;

import java.util.concurrent.CopyOnWriteArraySet;

public class SearchAppWidgetManager {

    private static final String TAG = FireLog.getTag(SearchAppWidgetManager.class);

    /**
     * Settings reads, id allocation, binding and host listening changes all run on this handler's
     * looper.
     */
    final Handler workerHandler;
    /**
     * Built on workerHandler, so onChange and the rebuild it triggers run on the worker thread;
     * selfChange is ignored and any change rebuilds.
     */
    final ContentObserver appWidgetObserver;

    private final Context appContext;
    private final Handler mainHandler;
    private final SharedPreferences sharedPreferences;
    /**
     * A copy-on-write set lets listeners be added or removed from any thread while notifyListeners
     * iterates on the main handler; adding the same listener twice keeps one entry.
     */
    private final CopyOnWriteArraySet<OnSearchAppWidgetStateChangeListener> listeners = new CopyOnWriteArraySet<>();

    /**
     * Written only by the runnable posted to mainHandler and read by
     * registerSearchAppWidgetChangeListener from any thread, hence volatile; it is null until the
     * first rebuild has been published.
     */
    private volatile SearchAppWidgetState searchAppWidgetState;

    private SearchAppWidgetManager(final Context context, final SharedPreferences sharedPreferences,
                                   final Handler workerHandler) {
        appContext = context.getApplicationContext();
        this.workerHandler = workerHandler;
        // The no-argument Handler binds to the calling thread's looper, so publishing happens on
        // whichever thread called create(); a thread without a looper makes this constructor
        // throw.
        mainHandler = new Handler();
        this.sharedPreferences = sharedPreferences;
        appWidgetObserver = new ContentObserver(workerHandler) {
            @Override
            public void onChange(final boolean selfChange) {
                if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                    FireLog.d(TAG, "appWidgetObserver value changed");
                }
                createOrUpdateSearchAppWidgetState();
            }
        };
    }

    /**
     * Returns before any setting or provider has been read, because init only posts work; state
     * queried right after this is still null.
     */
    public static SearchAppWidgetManager create(final Context context, final SharedPreferences sharedPreferences) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "create()");
        }
        final SearchAppWidgetManager searchAppWidgetManager = new SearchAppWidgetManager(context, sharedPreferences,
            createWorkerHandler());
        searchAppWidgetManager.init();
        return searchAppWidgetManager;
    }

    private static Handler createWorkerHandler() {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "createWorkerThread()");
        }
        // The thread is started here, and its looper backs workerHandler for every posted task of
        // this manager.
        final HandlerThread handlerThread = new HandlerThread(TAG, 1);
        handlerThread.start();
        return new Handler(handlerThread.getLooper());
    }

    /**
     * Posting keeps the binder and settings calls of doInit off the caller's thread.
     */
    private void init() {
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                doInit();
            }
        });
    }

    /**
     * Runs on the main handler after the field has been written; each registered listener gets the
     * same state object.
     */
    private void notifyListeners(final SearchAppWidgetState newState) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "notifyListeners(), listener count: "+listeners.size());
        }
        for (OnSearchAppWidgetStateChangeListener listener : listeners) {
            listener.onSearchWidgetStateChange(newState);
        }
    }

    /**
     * Returns true only when the setting exists and equals 1; a missing setting or any other value
     * counts as unsupported.
     */
    private boolean readAppWidgetSupportFlag() {
        try {
            final int appWidgetEnableCriteria = Settings.Secure.getInt(appContext.getContentResolver(),
                "app_widget_enable_criteria");
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "isAppWidgetSupported: " + appWidgetEnableCriteria);
            }
            return appWidgetEnableCriteria == 1;
        } catch (final Settings.SettingNotFoundException snfe) {
            return false;
        }
    }


    /**
     * Runs on the worker thread and performs binder calls, so it must not be called from the main
     * thread.
     */
    private SearchAppWidgetState createNewState(final AppWidgetHost appWidgetHost) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "createNewState()");
        }
        final boolean appWidgetSupported = readAppWidgetSupportFlag();
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(appContext);
        final AppWidgetProviderInfo appWidgetProviderInfo = getSearchProviderInfo(appWidgetManager);

        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, String.format("appWidgetSupported: %s | appWidgetProviderInfo != null: %s",
                appWidgetSupported, appWidgetProviderInfo != null));
        }


        // -1 means no widget id; bindAppWidgetAllowed starts true so that only a real failed bind,
        // not an unsupported device, marks binding as refused.
        int appWidgetId = -1;
        boolean bindAppWidgetAllowed = true;

        if (appWidgetSupported) {
            if (appWidgetProviderInfo != null) {
                // The id saved by the previous rebuild is released first so repeated rebuilds do
                // not pile up allocated ids; on the first run the default -1 makes deleteWidgetId
                // skip.
                int oldWidgetId = sharedPreferences.getInt("search_widget_id", -1);
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Old WidgetId to delete: " + oldWidgetId);
                }
                deleteWidgetId(appWidgetHost, oldWidgetId);

                appWidgetId = appWidgetHost.allocateAppWidgetId();
                // bindAppWidgetIdIfAllowed returns false instead of throwing when this app may not
                // bind the provider.
                bindAppWidgetAllowed = appWidgetManager.bindAppWidgetIdIfAllowed(appWidgetId, appWidgetProviderInfo.provider);

                if (!bindAppWidgetAllowed) {
                    RuntimeUtils.warnOrDie(TAG, "Binding AppWidget Failed for appWidgetId: " + appWidgetId);
                    // The refused id is released, and the preference keeps the old id, which was
                    // already deleted above.
                    deleteWidgetId(appWidgetHost, appWidgetId);
                } else {
                    if (FireLog.isLoggable(TAG, Log.INFO)) {
                        FireLog.i(TAG, "App widget binding allowed: " + appWidgetId);
                    }
                    // Saving the new id lets the next rebuild delete it before allocating another.
                    Utils.commitPreferenceEdit(sharedPreferences.edit().putInt(
                        "search_widget_id", appWidgetId));
                }
            } else {
                if (FireLog.isLoggable(TAG, Log.ERROR)) {
                    FireLog.e(TAG,
                        "Could not find app widget provider: com.amazon.kindle.unifiedSearch.appWidget.USearchAppWidgetProvider");
                }
            }
        }

        // Example: the setting equals 1, the provider is installed and the bind fails, so this is
        // false while appWidgetId still holds the released id. If the setting is 0, this is false,
        // the id is -1 and the provider info may still be non-null.
        boolean enableAppWidget = appWidgetSupported && appWidgetProviderInfo != null && bindAppWidgetAllowed;

        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "enableAppWidget? " + enableAppWidget);
        }
        return new SearchAppWidgetState(enableAppWidget, appWidgetId, appWidgetHost, appWidgetProviderInfo);
    }

    // Deletes the given widget id unless it is -1
    private void deleteWidgetId(final AppWidgetHost appWidgetHost, final int appWidgetId) {
        // Any failure from the platform is passed to warnOrDie rather than propagated, so a stale
        // id does not abort the rebuild that called this.
        try {
            if (appWidgetId != -1) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Deleting app widget");
                }
                appWidgetHost.deleteAppWidgetId(appWidgetId);
            } else {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Not deleting app widget");
                }
            }
        } catch (Exception e) {
            RuntimeUtils.warnOrDie(TAG, "Exception upon deleting WidgetId" + appWidgetId + " " + e);
        }
    }

    /**
     * Posted even when called on the worker, so the start or stop runs after the current rebuild
     * task returns.
     */
    private void appWidgetHostStartStopListening(final boolean isListening, final AppWidgetHost appWidgetHost) {
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (isListening) {
                        if (FireLog.isLoggable(TAG, Log.INFO)) {
                            FireLog.i(TAG, "Starts Listening");
                        }
                        appWidgetHost.startListening();
                    } else {
                        if (FireLog.isLoggable(TAG, Log.INFO)) {
                            FireLog.i(TAG, "Stop Listening");
                        }
                        appWidgetHost.stopListening();
                    }
                } catch (Exception e) {
                    RuntimeUtils.warnOrDie(TAG, "Exception upon listening", e);
                }
            }
        });
    }

    /**
     * Always reached on the worker thread: from doInit, from the observer, or posted from
     * onProviderChanged.
     */
    private void createOrUpdateSearchAppWidgetState() {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "createOrUpdateSearchAppWidgetState()");
        }
        final SearchAppWidgetState oldState = this.searchAppWidgetState;
        // Each rebuild makes a new host object but with the same host id. That shared id is what
        // lets the next rebuild delete the widget id this one allocated.
        final SearchAppWidgetHost appWidgetHost = new SearchAppWidgetHost(appContext, 2000) {
            @Override
            protected void onProviderChanged(int appWidgetId, AppWidgetProviderInfo appWidget) {
                super.onProviderChanged(appWidgetId, appWidget);
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "onProviderChanged, trying to update SearchAppWidgetState");
                }
                // The rebuild is posted to the worker rather than run inside the callback, so its
                // binder and settings calls stay on the worker thread.
                workerHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        createOrUpdateSearchAppWidgetState();
                    }
                });
            }
        };

        final SearchAppWidgetState newState = createNewState(appWidgetHost);
        // Old enabled and new disabled stops listening. New enabled starts listening whatever the
        // old state was. Both disabled does nothing. The calls target the host just created for
        // newState.
        if (oldState != null) {
            final boolean isAppWidgetEnabledOld = oldState.isAppWidgetEnabled();
            final boolean isAppWidgetEnabledNew = newState.isAppWidgetEnabled();

            if (isAppWidgetEnabledOld && !isAppWidgetEnabledNew) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "oldState != null, not starting listening");
                }
                appWidgetHostStartStopListening(false, appWidgetHost);
            } else if (isAppWidgetEnabledNew) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "oldState != null, starting listening");
                }
                appWidgetHostStartStopListening(true, appWidgetHost);
            }
        } else if (newState.isAppWidgetEnabled()) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "oldState == null, starting listening");
            }
            appWidgetHostStartStopListening(true, appWidgetHost);
        }

        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "createOrUpdateSearchAppWidgetState(), posting notify listeners");
        }
        // The field is updated before listeners are notified, so a listener that registers or
        // reads state from inside its callback gets the new state. Both steps run on
        // the main thread, which is the only place the field is written.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                searchAppWidgetState = newState;
                notifyListeners(newState);
            }
        });
    }

    /**
     * registerContentObserver posts again, so the observer is registered only after the rebuild
     * below finishes in this same worker task.
     */
    private void doInit() {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "doInit()");
        }
        registerContentObserver();
        createOrUpdateSearchAppWidgetState();
    }

    private void registerContentObserver() {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "registerContentObserver(), posting work");
        }
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                // Observing the URI of the same setting that readAppWidgetSupportFlag reads makes
                // any later write to it trigger a rebuild.
                final Uri appWidgetEnableUri = Settings.Secure.getUriFor("app_widget_enable_criteria");
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "registerContentObserver(), appWidgetEnableUri != null? " + (appWidgetEnableUri != null));
                }
                if (appWidgetEnableUri != null) {
                    // Passing true also reports changes to URIs below this one.
                    appContext.getContentResolver().registerContentObserver(appWidgetEnableUri, true, appWidgetObserver);
                }
            }
        });
    }

    /**
     * Posting to the worker orders this after the registration posted during init. Listeners and
     * the worker thread are left as they are.
     */
    public void unregisterContentObserver() {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "unregisterContentObserver(), posting work");
        }
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "unregisterContentObserver(), appWidgetObserver != null? " + (appWidgetObserver != null));
                }
                if (appWidgetObserver != null) {
                    appContext.getContentResolver().unregisterContentObserver(appWidgetObserver);
                }
            }
        });
    }

    /**
     * Matches on the class name alone, across all packages, and returns the first match in the
     * installed list, or null when none is installed.
     */
    private AppWidgetProviderInfo getSearchProviderInfo(final AppWidgetManager appWidgetManager) {
        for (AppWidgetProviderInfo aInfo : appWidgetManager.getInstalledProviders()) {
            boolean isSearchAppWidgetProvider
                = aInfo.provider.getClassName().equals("com.amazon.kindle.unifiedSearch.appWidget.USearchAppWidgetProvider");
            if (isSearchAppWidgetProvider) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "getSearchProviderInfo(), returning provider");
                }
                return aInfo;
            }
        }
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "getSearchProviderInfo(), returning null");
        }
        return null;
    }

    /**
     * Removing a listener that was never added has no effect.
     */
    public void unregisterSearchAppWidgetChangeListener(OnSearchAppWidgetStateChangeListener listener) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "unregisterSearchAppWidgetChangeListener()");
        }
        listeners.remove(listener);
    }

    /**
     * Adding before reading means a listener that gets a stale or null return still receives the
     * next published state through its callback.
     */
    public SearchAppWidgetState registerSearchAppWidgetChangeListener(final OnSearchAppWidgetStateChangeListener listener) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "registerSearchAppWidgetChangeListener()");
        }
        listeners.add(listener);
        return searchAppWidgetState;
    }

    /**
     * Immutable snapshot of one rebuild: whether the widget is shown, the bound id (-1 when none
     * was allocated), the host that owns it and the provider found.
     */
    public static final class SearchAppWidgetState {
        static final SearchAppWidgetState DISABLED = new SearchAppWidgetState(false, -1, null, null);

        private final boolean isAppWidgetEnabled;
        private final int appWidgetId;
        private final AppWidgetHost appWidgetHost;
        private final AppWidgetProviderInfo searchProviderInfo;

        SearchAppWidgetState(final boolean isAppWidgetEnabled, final int appWidgetId,
                             final AppWidgetHost appWidgetHost, final AppWidgetProviderInfo searchProviderInfo) {
            this.isAppWidgetEnabled = isAppWidgetEnabled;
            this.appWidgetId = appWidgetId;
            this.appWidgetHost = appWidgetHost;
            this.searchProviderInfo = searchProviderInfo;
        }

        public boolean isAppWidgetEnabled() { return isAppWidgetEnabled; }

        public int getAppWidgetId() { return appWidgetId; }

        public AppWidgetHost getAppWidgetHost() { return appWidgetHost; }

        public AppWidgetProviderInfo getSearchProviderInfo() { return searchProviderInfo; }

        @Override
        public String toString() {
            return String.format("isAppWidgetEnabled: %s | appWidgetId: %s | appWidgetHost: %s | searchProviderInfo: %s",
                                 isAppWidgetEnabled, appWidgetId, appWidgetHost, searchProviderInfo);
        }
    }

    /**
     * Called on the thread of the manager's main handler, after the new state has been stored.
     */
    interface OnSearchAppWidgetStateChangeListener {
        void onSearchWidgetStateChange(SearchAppWidgetState newState);
    }

}
