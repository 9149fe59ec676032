/*
 * Feeds notification events into the app manager so app icons can show badges, and exposes the
 * service itself to in-process clients through a local binder. Connected, posted and removed
 * events do nothing unless ALLOW_BADGING is set; otherwise each takes a snapshot of the active
 * notifications and hands it to the AppManager once AppsGrid.State supplies one. Unbinding clears
 * every badge. onBind returns the system listener binder only for the notification listener action
 * and the local binder for any other action.
 */
package com.amazon.firelauncher.appsgrid;

import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.appsgrid.manager.AppManager;

import java.math.BigInteger;

public class LauncherNotificationListenerService extends NotificationListenerService {
    private static final String TAG = FireLog.getTag(LauncherNotificationListenerService.class);
    /**
     * Computed once at class load by parsing the build's incremental version as an integer and
     * comparing it with a fixed threshold, so it cannot change for the life of the process.
     */
    public static final boolean ALLOW_BADGING = new BigInteger(Build.VERSION.INCREMENTAL).compareTo(new BigInteger("22985237378")) > 0;

    /**
     * Returned to binders using a non-system action; getService hands back the running instance
     * directly, which works only for clients in the same process.
     */
    public final IBinder binder = new ListenerBinder();

    public class ListenerBinder extends Binder {
        public LauncherNotificationListenerService getService() {
            return LauncherNotificationListenerService.this;
        }
    }

    @Override
    public void onListenerConnected(){
        if (!ALLOW_BADGING) return;
        if (FireLog.isLoggable(TAG, Log.INFO)){ FireLog.i(TAG, "NotificationListener Connected"); }
        // The snapshot is taken on the calling thread before the asynchronous app-manager request,
        // so onReady works with the notifications active at connect time.
        final StatusBarNotification[] activeNotifications = getActiveNotifications();

        // Errors from the provider are only logged; nothing retries the initial scan.
        AppsGrid.State.getInstance().runWithAppManager(new AppManager.AppManagerProvider.ProviderCallback() {
            @Override
            public void onReady(final AppManager appManager)
            {
                // scan all user notifications and update the matching app
                appManager.initFromListenerService(activeNotifications);
                if (FireLog.isLoggable(TAG, Log.INFO)){ FireLog.i(TAG, "Called updateBadge"); }
            }

            @Override
            public void onError(final Exception exception)
            {
                if (FireLog.isLoggable(TAG, Log.ERROR)){ FireLog.e(TAG, "Listener Failed to connect to AppManager"); }
            }
        });
    }

    @Override
    public boolean onUnbind(final Intent intent)
    {
        if (FireLog.isLoggable(TAG, Log.INFO)){ FireLog.i(TAG, "NotificationListener Unbinded"); }
        final AppsGrid.State currentState = AppsGrid.State.getInstance();
        // Unlike the other callbacks, this one calls init with the service before asking for the
        // app manager.
        currentState.init(this);

        currentState.runWithAppManager(new AppManager.AppManagerProvider.ProviderCallback(){
            @Override
            public void onReady(final AppManager appManager)
            {
                appManager.clearBadges();
                if (FireLog.isLoggable(TAG, Log.INFO)){ FireLog.i(TAG, "Called updateBadge"); }
            }

            @Override
            public void onError(final Exception exception)
            {
                if (FireLog.isLoggable(TAG, Log.ERROR)){ FireLog.e(TAG, "Listener Failed to clear badges"); }
            }
        });

        // Returning true asks the system to call onRebind rather than onBind when clients bind
        // again.
        return true;
    }

    @Override
    public void onListenerDisconnected()
    {
        if (FireLog.isLoggable(TAG, Log.INFO)){ FireLog.i(TAG, "NotificationListener Disconnected"); }
    }

    @Override
    public IBinder onBind(final Intent intent)
    {
        String action = intent.getAction();
        if (FireLog.isLoggable(TAG, Log.INFO)){ FireLog.i(TAG, "Listener onBind: " + action); }
        // SERVICE_INTERFACE is the action the system uses to bind notification listeners; only
        // that path receives the framework binder that delivers notification callbacks.
        if (SERVICE_INTERFACE.equals(action)) {
            if (FireLog.isLoggable(TAG, Log.INFO)){ FireLog.i(TAG, "Bound by system"); }
            return super.onBind(intent);
        } else {
            if (FireLog.isLoggable(TAG, Log.INFO)){ FireLog.i(TAG, "Bound by application"); }
            return binder;
        }
    }

    @Override
    public void onNotificationPosted(final StatusBarNotification statusBarNotification)
    {
        if (!ALLOW_BADGING) return;
        final StatusBarNotification[] activeNotifications = getActiveNotifications();

        AppsGrid.State.getInstance().runWithAppManager(new AppManager.AppManagerProvider.ProviderCallback() {
            @Override
            public void onReady(final AppManager appManager)
            {
                // true marks a post; onNotificationRemoved passes false with the same
                // snapshot-plus-event arguments.
                appManager.linkNotificationToApp(activeNotifications, statusBarNotification, true);
                if (FireLog.isLoggable(TAG, Log.INFO)){ FireLog.i(TAG, "Called updateBadge");}
            }

            @Override
            public void onError(final Exception exception)
            {
                if (FireLog.isLoggable(TAG, Log.ERROR)){ FireLog.e(TAG, "Listener Failed to Post to AppManager");}
            }
        });
    }

    @Override
    public void onNotificationRemoved(final StatusBarNotification statusBarNotification)
    {
        if (!ALLOW_BADGING) return;
        final StatusBarNotification[] activeNotifications = getActiveNotifications();

        AppsGrid.State.getInstance().runWithAppManager(new AppManager.AppManagerProvider.ProviderCallback() {
            @Override
            public void onReady(final AppManager appManager)
            {
                appManager.linkNotificationToApp(activeNotifications, statusBarNotification, false);
                if (FireLog.isLoggable(TAG, Log.INFO)){ FireLog.i(TAG, "Called updateBadge");}
            }

            @Override
            public void onError(final Exception exception)
            {
                if (FireLog.isLoggable(TAG, Log.ERROR)){ FireLog.e(TAG, "Listener Failed to Remove from AppManager");}
            }
        });
    }
}
