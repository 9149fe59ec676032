/*
 * Hosts the search bar app widget inside a launcher frame and keeps the separate search app told
 * what to show. init sets the frame's margins, adds the host view and starts watching the secure
 * setting that turns zero margins on. Each change of that setting re-reads the flag and re-applies
 * the margins; when the flag flips, it also persists the value off the main thread and pushes a
 * fresh update. onUpdateSearch builds one payload and sends it through a bound remote service,
 * queued until the connection arrives, or as app widget options when binding is refused.
 * searchService and queuedIntent are shared between the main thread, binder callbacks and
 * background tasks under serviceLock, and destroy removes the observer and the binding.
 */
package com.amazon.firelauncher.search;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.LauncherPreferenceManager;
import com.amazon.firelauncher.R;
import com.amazon.firelauncher.actions.IntentActivityAction;
import com.amazon.firelauncher.services.BackgroundExecutor;
import com.amazon.firelauncher.utils.Utils;
import com.amazon.kindle.unifiedSearch.appWidget.IUSearchAppWidgetService;

import java.util.concurrent.ExecutorService;

public class SearchHostWidget extends BaseSearchWidgetController {
    private static final String TAG = FireLog.getTag(SearchHostWidget.class);

    /**
     * Keys shared by the intent sent to the bound service and the options bundle set on the host
     * view, so the search app reads the same keys on either route.
     */
    public static final String APP_WIDGET_ID = "search_widget_id";
    public static final String MARGIN_TOP = "margin_top";
    public static final String MARGIN_LEFT = "margin_left";
    public static final String MARGIN_RIGHT = "margin_right";
    public static final String LAUNCHER_COLD_START = "LAUNCHER_COLD_START";

    // CHECKSTYLE:OFF MagicNumber FOR 1 LINE
    public static final int APP_WIDGET_HOST_ID = 2000;

    /**
     * The public constructor passes the application context here; it is used for settings,
     * preferences, binding and launching search.
     */
    private final Context context;
    private final AppWidgetHostView hostView;
    private final ExecutorService backgroundExecutor;
    /**
     * Action plus explicit package, so binding can only reach the search app's widget service.
     */
    private final Intent bindServiceIntent;

    // The bound service and the queued intent must be protected from concurrent modification.
    private final Object serviceLock = new Object();
    /**
     * Written only through setBoundService from the connection callbacks; null before the first
     * connection and again after a disconnect.
     */
    private IUSearchAppWidgetService searchService;
    /**
     * Update that arrived while binding was still pending; onServiceConnected takes it and clears
     * it, so it is delivered at most once.
     */
    private Intent queuedIntent;

    /**
     * Main-looper handler, so setting-change callbacks run on the UI thread where the layout
     * params are changed.
     */
    private final Handler mainHandler;
    // The observer to monitor the settings change
    private final ContentObserver zeroMarginObserver;

    // Flag indicating whether the 0dp margin is supported or not
    private boolean isZeroMarginSupported;
    // Default bottom padding already subtracted from the bottom margin by adjustSearchBarPadding
    private int appliedBottomPadding;
    // Caching the last value of launcher zero margin support value in memory to avoid rapid and redundant pref switch
    static int lastLauncherZeroMarginSupportValue = -1;

    // Flag indicating whether to keep binding to search app
    // In case there is a failure to bindService, avoid any further binding
    static boolean hasPermissionToBind = true;

    /**
     * Package-private constructor that takes the context and executor directly. It reads the zero
     * margin flag before init, so the first adjustSearchBarPadding already uses the current
     * setting.
     */
    SearchHostWidget(final Context context,
                     final FrameLayout rootView,
                     final AppWidgetHostView hostView,
                     final ExecutorService backgroundExecutor) {
        super(rootView);
        this.context = context;
        this.hostView = hostView;
        this.backgroundExecutor = backgroundExecutor;
        bindServiceIntent = new Intent("com.amazon.kindle.unifiedSearch.action.BIND_APPWIDGET_SERVICE")
                            .setPackage("com.amazon.kindle.unifiedSearch");

        isZeroMarginSupported = readZeroMarginSupportFlag();

        mainHandler = new Handler(Looper.getMainLooper());

        // Create a content observer to register for settings change
        zeroMarginObserver = new ContentObserver(mainHandler) {
            @Override
            public void onChange(final boolean selfChange) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "zeroMarginObserver value changed");
                }
                // Re-reads the flag, then re-applies the margins; adjustSearchBarPadding itself
                // decides whether the change must be persisted.
                isZeroMarginSupported = readZeroMarginSupportFlag();
                adjustSearchBarPadding(rootView, hostView.getAppWidgetInfo());
            }
        };
    }

    public SearchHostWidget(final FrameLayout rootView, final AppWidgetHostView hostView) {
        this(rootView.getContext().getApplicationContext(), rootView, hostView, BackgroundExecutor.getInstance());
    }

    /**
     * A missing setting counts as unsupported, and only the value 1 enables zero margins, so 0, 2
     * or -1 all give false.
     */
    private boolean readZeroMarginSupportFlag() {
        // Read the isZeroMarginSupported flag from Settings
        boolean isZeroMarginSupportedFlag = false;
        try {
            int zeroMarginSettingsValue = Settings.Secure.getInt(context.getApplicationContext().getContentResolver(), "search_zero_margin_supported");
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "isZeroMarginSupported: " + zeroMarginSettingsValue);
            }
            isZeroMarginSupportedFlag = zeroMarginSettingsValue == 1;
        } catch (Settings.SettingNotFoundException e) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "no isZeroMarginSupported flag found");
            }
        }
        return isZeroMarginSupportedFlag;
    }

    @Override
    public void init() {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "init()");
        }

        hostView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        // -1 means the static cache has not been loaded in this process. The preference default is
        // also -1, so with nothing stored the first adjustSearchBarPadding always sees a
        // difference from 0 or 1 and persists the current value. Because the field is static,
        // later instances skip this read.
        if (lastLauncherZeroMarginSupportValue == -1) {
            lastLauncherZeroMarginSupportValue = LauncherPreferenceManager.getNonRestorableSharedPreferences(context)
                                                    .getInt("launcher_zero_margin_enabled", -1);
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, String.format("read from shared pref %s:%s", "launcher_zero_margin_enabled", lastLauncherZeroMarginSupportValue));
            }
        }
        // adjustSearchBarPadding dereferences the provider info, so the host view must already
        // carry its widget info when init runs.
        adjustSearchBarPadding(rootView, hostView.getAppWidgetInfo());
        rootView.addView(hostView);

        registerContentObserver();
    }

    private void registerContentObserver() {
        // Registered with notifyForDescendants true, so changes under this setting's Uri also
        // reach the observer.
        final Uri zeroMarginUri = Settings.Secure.getUriFor("search_zero_margin_supported");
        if (zeroMarginUri != null) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "register content observer for zeroMarginUri");
            }
            context.getApplicationContext().getContentResolver()
                //register for the changes to this Uri, and all sub-Uris under this Uri
                .registerContentObserver(zeroMarginUri, true, zeroMarginObserver);
        } else if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "zeroMarginUri is null, skip registering the content observer");
        }
    }

    /**
     * Public so owners can stop observing; destroy also calls it.
     */
    public void unregisterContentObserver() {
        // Unregister the observer
        if (zeroMarginObserver != null) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "unregister zeroMarginObserver");
            }
            context.getApplicationContext().getContentResolver()
                .unregisterContentObserver(zeroMarginObserver);
        }
    }

    /**
     * Sets the frame's margins so that the widget's visible edge, not its padded edge, lands where
     * intended. It then persists the zero margin flag and refreshes the search only when the flag
     * differs from the cached value.
     */
    private void adjustSearchBarPadding(final FrameLayout view, final AppWidgetProviderInfo searchProvider) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "adjustSearchBarPadding(), isZeroMarginSupported: " + isZeroMarginSupported);
        }

        // Default padding the platform adds around widget content; every margin below subtracts it
        // to cancel it out.
        final Rect paddings = AppWidgetHostView.getDefaultPaddingForWidget(view.getContext(), searchProvider.provider, null);
        final int left = paddings.left;
        final int right = paddings.right;
        final int top = paddings.top;
        final int bottom = paddings.bottom;
        final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        // Adds back the padding subtracted last time before subtracting the new one, so repeated
        // calls do not drift. Example: bottomMargin 10 with appliedBottomPadding 0 and padding 4
        // gives 6; a second call gives 6 + 4 - 4 = 6 again.
        final int bottomMargin = lp.bottomMargin + appliedBottomPadding - bottom;
        appliedBottomPadding = bottom;

        if (isZeroMarginSupported) {
            // Negative margins cancel the padding completely, e.g. a left padding of 16 gives a
            // margin of -16, so the content touches the frame's edges.
            lp.setMargins(0 - left, 0 - top, 0 - right, bottomMargin);
        } else {
            // Otherwise the visible edge sits at the dimension value; e.g. a 24px horizontal
            // dimension with 16px padding gives a margin of 8.
            lp.setMargins(view.getContext().getResources()
                              .getDimensionPixelSize(R.dimen.standard_card_margin_horizontal_magazine) - left,
                          view.getContext().getResources()
                              .getDimensionPixelSize(R.dimen.search_bar_margin_top) - top,
                          view.getContext().getResources()
                              .getDimensionPixelSize(R.dimen.standard_card_margin_horizontal_magazine) - right,
                          bottomMargin);
        }

        // Reassigning the params makes the frame lay out again with the new margins.
        view.setLayoutParams(lp);

        final int newLauncherZeroMarginSupportValue = isZeroMarginSupported ? 1 : 0;
        // Only apply the new look if it is different from the latest
        if (lastLauncherZeroMarginSupportValue == newLauncherZeroMarginSupportValue) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "launcher_zero_margin_enabled did not change.");
            }
            return;
        }

        // Updated on the calling thread before the background write, so a quick second change
        // compares against the new value.
        lastLauncherZeroMarginSupportValue = newLauncherZeroMarginSupportValue;

        // The settings write and the search refresh run on the executor. The refresh goes out only
        // if a search spec is active, and always with cold start false.
        backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Persist the new value in settings and shared preferences
                writeLauncherZeroMarginEnabled(newLauncherZeroMarginSupportValue);

                // if there is an active search, tell it the new margin and re-render
                if (getActiveSearchSpec() != null) {
                    onUpdateSearch(getActiveSearchSpec(), false);
                }
            }
        });
    }

    /**
     * Writes launcher_zero_margin_enabled to secure settings and to shared preferences.
     *
     * @param value the new value for launcher_zero_margin_enabled setting
     */
    void writeLauncherZeroMarginEnabled(final int value) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, String.format("Update %s in secure setting and shared pref", "launcher_zero_margin_enabled"));
        }
        // Written both to the secure setting and to the non-restorable preferences; the preference
        // seeds the static cache the next time the process starts.
        Settings.Secure.putInt(context.getApplicationContext().getContentResolver(),
                               "launcher_zero_margin_enabled",
                               value);
        final SharedPreferences.Editor prefsEditor = LauncherPreferenceManager.getNonRestorableSharedPreferences(context).edit();
        prefsEditor.putInt("launcher_zero_margin_enabled", value);
        Utils.commitPreferenceEdit(prefsEditor, backgroundExecutor);
    }

    @Override
    public void setTranslation(final float yTranslation) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Setting Y translation to " + yTranslation);
        }
        // Moves the whole root frame, so the host view and its margins move together.
        rootView.setTranslationY(yTranslation);
    }

    @Override
    public boolean onOpenSearch(final SearchSpec activeSpec) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "onOpenSearch()");
        }

        // Any exception from building the intent or launching it goes to warnOrDie and is reported
        // as false; dispatchSearchOpened runs only after a successful launch.
        try {
            final Intent searchIntent = getSearchIntent(activeSpec);
            new IntentActivityAction(searchIntent).execute(context);
            dispatchSearchOpened();
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "Launched search successfully " + searchIntent.getExtras().toString());
            }
            return true;
        } catch (final Exception e) {
            RuntimeUtils.warnOrDie(TAG, "Failed to launch search", e);
            return false;
        }
    }

    @Override
    public void onUpdateSearch(final SearchSpec activeSpec, final boolean isLauncherColdStart) {
        // Shadows the context field: dimensions come from the view's context, while binding below
        // uses this.context.
        final Context context = rootView.getContext();
        int marginTop = 0;
        int marginLeft = 0;
        int marginRight = 0;

        // In zero margin mode all three margins are sent as 0. Otherwise the top margin uses the
        // status bar dimension rather than the search_bar_margin_top applied to the frame.
        if (!isZeroMarginSupported) {
            marginTop = context.getResources().getDimensionPixelOffset(R.dimen.search_bar_from_status_bar_margin);
            marginLeft = context.getResources().getDimensionPixelOffset(R.dimen.standard_card_margin_horizontal_magazine);
            marginRight = context.getResources().getDimensionPixelOffset(R.dimen.standard_card_margin_horizontal_magazine);
        }

        // search_hint and the magazine extra carry the same text, because getSearchString returns
        // displayText.
        final Intent intent = new Intent("com.amazon.kindle.unifiedSearch.action.APPWIDGET_UPDATE")
            .setPackage("com.amazon.kindle.unifiedSearch")
            .putExtra("channel", activeSpec.target)
            .putExtra("search_hint", getSearchString(activeSpec))
            .putExtra("com.amazon.kindle.unifiedSearch.magazine", activeSpec.displayText)
            .putExtra(APP_WIDGET_ID, hostView.getAppWidgetId())
            .putExtra(MARGIN_TOP, marginTop)
            .putExtra(MARGIN_LEFT, marginLeft)
            .putExtra(MARGIN_RIGHT, marginRight)
            .putExtra("launcher_zero_margin_enabled", isZeroMarginSupported)
            .putExtra(LAUNCHER_COLD_START, isLauncherColdStart);

        // Three routes: with no service but binding allowed, bind and queue the intent; with a
        // service and binding allowed, send through the service; with binding refused, set options
        // on the host view.
        if (searchService == null) {
            if (hasPermissionToBind) {
                // Start the service to bind to
                synchronized (serviceLock) {
                    // A false result is stored in the static flag, so every instance in the
                    // process stops binding and uses widget options from then on.
                    hasPermissionToBind = this.context.bindService(bindServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
                    if (hasPermissionToBind) {
                        // Service bound successfully, queue the intent to be picked up later in the onServiceConnected
                        // callback
                        if (FireLog.isLoggable(TAG, Log.INFO)) {
                            FireLog.i(TAG, "Queuing new intent");
                        }
                        // The connection can arrive between the unlocked null check and this
                        // block. Because onServiceConnected takes the queue under the same lock,
                        // this check decides whether to send now or leave the intent for that
                        // callback.
                        if (searchService != null) {
                            // Connected since the null check above; nothing would pick up a queued intent.
                            notifyBoundService(intent);
                        } else {
                            // Replaces any earlier queued intent, so only the latest update is
                            // delivered on connect.
                            queuedIntent = intent;
                        }
                    }
                }
                // Binding was refused, so the same values go out at once as widget options.
                if (!hasPermissionToBind) {
                    if (FireLog.isLoggable(TAG, Log.INFO)) {
                        FireLog.i(TAG, "Null search service, hasPermissionToBind, updating app widget options");
                    }
                    updateAppWidgetOptions(activeSpec, isLauncherColdStart, marginTop, marginLeft, marginRight);
                }
            } else {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Updating app widget options");
                }
                updateAppWidgetOptions(activeSpec, isLauncherColdStart, marginTop, marginLeft, marginRight);
            }
        } else if (hasPermissionToBind) {
            // We have a bound service already
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Notifying bound service");
            }
            // Sends through the service already bound.
            notifyBoundService(intent);
        } else {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Updating app widget options");
            }
            // A service is present but binding is flagged off, so options are used instead.
            updateAppWidgetOptions(activeSpec, isLauncherColdStart, marginTop, marginLeft, marginRight);
        }
    }

    @Override
    public void onResume(SearchSpec activeSpec) {
        // Nothing to do here
    }

    @Override
    public void pause() {
        // Nothing to do here
    }

    @Override
    public void setOnSearchOpenedListener(final OnSearchOpenedListener searchOpenedListener) {
        super.setOnSearchOpenedListener(searchOpenedListener);
        // Only the custom host view subclass can forward the opened listener.
        if (hostView instanceof SearchAppWidgetHostView) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Setting onSearchOpenedListener");
            }
            ((SearchAppWidgetHostView) hostView).setListener(searchOpenedListener);
        }
    }

    @Override
    public final String getSearchString(final SearchWidgetController.SearchSpec activeSpec) {
        return activeSpec.displayText;
    }

    private void notifyBoundService(final Intent intent) {
        if (intent == null) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "notifyBoundService(), no intent provided");
            }
            return;
        }
        // The background task sends a copy, so later changes to the caller's intent cannot affect
        // what reaches the service.
        notifyBoundServiceInBackground((Intent) intent.clone());
    }

    /**
     * Keeps searchService current and sends any update that was queued while binding was pending.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(final ComponentName className, IBinder service) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Bound to USearchAppWidgetService Service");
            }
            // The service is stored before the queue is taken, so a concurrent onUpdateSearch
            // either sees the service and sends directly or has its queued intent taken here.
            setBoundService(IUSearchAppWidgetService.Stub.asInterface(service));

            final Intent pendingIntent;
            // Takes and clears the queue under the lock, so the intent is sent once even if
            // onUpdateSearch runs at the same moment.
            synchronized (serviceLock) {
                pendingIntent = queuedIntent;
                queuedIntent = null;
            }
            if (pendingIntent != null) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "onServiceConnected(), notifying bound service");
                }
                notifyBoundService(pendingIntent);
            }
        }

        @Override
        public void onServiceDisconnected(final ComponentName className) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Unbound from USearchAppWidgetService Service");
            }
            // With searchService back to null and hasPermissionToBind still true, the next
            // onUpdateSearch calls bindService again.
            setBoundService(null);
        }
    };

    private void setBoundService(final IUSearchAppWidgetService service) {
        synchronized (serviceLock) {
            searchService = service;
        }
    }

    private void notifyBoundServiceInBackground(final Intent intent) {
        backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Holding the lock across the remote call keeps setBoundService from swapping the
                // service mid-call. If the service disconnected before the task ran, the update is
                // dropped.
                synchronized (serviceLock) {
                    if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                        FireLog.d(TAG, String.format("Call bounded service to update %s channel for AppWidgetID: %d",
                                                     intent.getStringExtra("channel"), hostView.getAppWidgetId()));
                    }
                    if (searchService == null) {
                        if (FireLog.isLoggable(TAG, Log.INFO)) {
                            FireLog.i(TAG, "notifyBoundService(), no bounded service");
                        }
                        return;
                    }

                    try {
                        searchService.update(intent);
                    } catch (RemoteException e) {
                        // A failed remote call is logged as a wtf and the update is not retried.
                        Log.wtf(TAG, "Failed to update search hint", e);
                    }
                }
            }
        });
    }

    /**
     * Same keys and values as the update intent, delivered as options on the host view instead of
     * through the service.
     */
    private void updateAppWidgetOptions(final SearchSpec activeSpec
                                      , final boolean isLauncherColdStart
                                      , final int marginTop
                                      , final int marginLeft
                                      , final int marginRight) {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "Update host view for AppWidgetID: " + hostView.getAppWidgetId());
        }
        final Bundle options = new Bundle();
        options.putString("channel", activeSpec.target);
        options.putString("search_hint", getSearchString(activeSpec));
        options.putString("com.amazon.kindle.unifiedSearch.magazine", activeSpec.displayText);
        options.putInt(APP_WIDGET_ID, hostView.getAppWidgetId());
        options.putInt(MARGIN_TOP, marginTop);
        options.putInt(MARGIN_LEFT, marginLeft);
        options.putInt(MARGIN_RIGHT, marginRight);
        options.putBoolean("launcher_zero_margin_enabled", isZeroMarginSupported);
        options.putBoolean(LAUNCHER_COLD_START, isLauncherColdStart);
        hostView.updateAppWidgetOptions(options);
    }

    @Override
    public void destroy() {
        // Exceptions from unregistering or unbinding, such as unbinding a connection that was
        // never bound, are logged as warnings instead of being thrown.
        try {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "onDestroy()");
            }
            unregisterContentObserver();
            context.unbindService(serviceConnection);
        } catch (Exception e) {
            if (FireLog.isLoggable(TAG, Log.WARN)) {
                FireLog.w(TAG, "Exception while disconnecting.", e);
            }
        }
    }

}
