package com.amazon.firecard.deviceagent;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import androidx.core.app.InternalJobIntentService;

import com.amazon.firecard.deviceagent.cardrankstorage.CardRankStorage;
import com.amazon.firecard.deviceagent.cardrankstorage.SharedPreferencesCardRankStorage;
import com.amazon.firecard.deviceagent.dagger.CdaAndroidBootstrap;
import com.amazon.firecard.deviceagent.dagger.CdaAppComponentHolder;
import com.amazon.firecard.deviceagent.provider.CardProvider;
import com.amazon.firecard.deviceagent.service.JobIntentServices;
import com.amazon.firecard.deviceagent.session.CardAgentSynchronizer;
import com.amazon.firecard.deviceagent.session.PackageMonitor;
import com.amazon.firecard.deviceagent.session.SharedPreferenceManager;
import com.amazon.firecard.remotesettings.DefaultOnlyRemoteSettings;
import com.amazon.firecard.remotesettings.RemoteSettingsAccess;
import com.amazon.firecard.remotesettings.RemoteSettingsListener;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.PrioritizedThread;
import com.amazon.firecard.utility.RuntimeUtils;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.inject.Inject;

/**
 * Entry point into the core CDA. CDA users that wish to customize the settings used during
 * bootstrapping can extend this class and override the protected methods.
 */
public class CardDeviceAgentApplication extends Application {
    /**
     * The suppression key gets "_" plus Build.MODEL appended. For a model "X1" the key is
     * "suppress_first_refresh_X1".
     */
    public static final String KEY_SUPPRESS_FIRST_REFRESH = "suppress_first_refresh";

    private static final String TAG = FireLog.getTag(CardDeviceAgentApplication.class);

    @Override
    public void onCreate() {
        super.onCreate();

        // This receiver is registered at runtime, so package events reach it only while this
        // process is alive.
        registerDynamicPackageMonitorReceiver(this);
        CdaAndroidBootstrap.bootstrapIfNeeded(this);
        // The provider setup runs on its own thread, so onCreate does not wait for it. Queries
        // made before it finishes may run before the override settings are installed.
        setUpLocalCardProvider();

        refreshOnFirstActivityStart();
    }

    /**
     * Returns the settings consulted when the first Activity of this process is created to decide
     * whether the first refresh is suppressed. The key checked is
     * {@link #KEY_SUPPRESS_FIRST_REFRESH} + "{@code _}" + {@link Build#MODEL}; if it is true, the
     * first refresh is suppressed.
     *
     * @return a {@link RemoteSettingsAccess} object allowing access to remote settings.
     */
    protected RemoteSettingsAccess getFirstRefreshSettings() {
        return new DefaultOnlyRemoteSettings();
    }

    /**
     * @return the settings installed into the local {@link CardProvider} for card overrides.
     */
    protected RemoteSettingsAccess getCardOverrideSettings() {
        return new DefaultOnlyRemoteSettings();
    }

    /**
     * @return the {@link CardRankStorage} instance to use for storing card rank data. By default,
     * returns a {@link SharedPreferencesCardRankStorage} instance backed by
     * {@link android.content.SharedPreferences}.
     */
    protected CardRankStorage getCardRankStorage() {
        return SharedPreferencesCardRankStorage.getInstance(getApplicationContext());
    }

    /**
     * @return true if the content of Producers which are not present on the system should be
     *         treated as removed, false otherwise.
     */
    public boolean shouldTreatHiddenProducersAsRemoved() {
        return true;
    }

    /**
     * Set up the {@link CardProvider} by installing remote settings for card override.
     */
    private void setUpLocalCardProvider() {
        PrioritizedThread loadProvider = new PrioritizedThread(new Runnable() {
            @Override
            public void run() {
                // Declared outside the try so the finally block can release it however the block
                // exits.
                ContentProviderClient cardProviderClient = null;
                try {
                    ContentResolver contentResolver = getContentResolver();
                    if (contentResolver == null) {
                        // shouldn't happen
                        RuntimeUtils.warnOrDie(TAG, "Null ContentResolver for some reason");
                        return;
                    }
                    // This authority must match CDA_URI in CardDeviceAgentBinder, so both reach
                    // the same provider.
                    cardProviderClient = contentResolver.acquireContentProviderClient(
                            "com.amazon.firecard.deviceagent.provider");
                    if (cardProviderClient == null) {
                        // shouldn't happen
                        RuntimeUtils.warnOrDie(TAG, "Cannot acquire CDA ContentProviderClient");
                        return;
                    }
                    final ContentProvider cardProvider = cardProviderClient.getLocalContentProvider();
                    if (cardProvider != null) {
                        // the CardProvider lives in this process, so its settings can be set directly
                        CardProvider localCardProvider = (CardProvider)cardProvider;
                        localCardProvider.setRemoteSettings(getCardOverrideSettings());
                    } else {
                        // the CardProvider is not local and is likely in another process
                        if (FireLog.isLoggable(TAG, Log.WARN)) {
                            FireLog.w(TAG, "Cannot access local CardProvider, could be in another process.");
                        }
                    }
                } catch (Exception e) {
                    // All failures go to warnOrDie instead of escaping the thread.
                    RuntimeUtils.warnOrDie(TAG, "Error installing CardProvider remote settings", e);
                } finally {
                    if (cardProviderClient != null) {
                        // Releasing in finally covers the early returns and exceptions as well as
                        // success.
                        cardProviderClient.release();
                    }
                }
            }
        }, "setUpCardProvider", 1);

        loadProvider.start();
    }

    /**
     * Enqueues a {@link StartupRefreshService} run when the first Activity of this process is
     * created. The callback unregisters itself and posts the work so that the
     * {@link ActivityLifecycleCallbacks#onActivityCreated(Activity, Bundle)} call is not blocked.
     */
    private void refreshOnFirstActivityStart() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(final Activity activity, Bundle savedInstanceState) {
                // Unregistering first means only the first Activity created in this process
                // triggers the refresh.
                unregisterActivityLifecycleCallbacks(this);
                final View view = activity.getWindow().getDecorView();
                view.postOnAnimation(new Runnable() {
                    @Override
                    public void run() {
                        // posted twice to defer the work past the next animation frames
                        view.postOnAnimation(new Runnable() {
                            @Override
                            public void run() {
                                // The work is enqueued with the activity as context, once per
                                // process at most.
                                JobIntentServices.enqueueWork(activity,
                                        new Intent(activity, StartupRefreshService.class));
                            }
                        });
                    }
                });
            }

            // remaining methods are unused
            public void onActivityStarted(Activity activity) {}
            public void onActivityResumed(Activity activity) {}
            public void onActivityPaused(Activity activity) {}
            public void onActivityStopped(Activity activity) {}
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
            public void onActivityDestroyed(Activity activity) {}
        });
    }

    /**
     * Register a dynamic {@link PackageMonitor} invoked for every package installation, removal,
     * and update event.
     *
     * @param context the context
     */
    private void registerDynamicPackageMonitorReceiver(final Context context) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Registering dynamic PackageMonitor");
        }

        final BroadcastReceiver mPackageMonitor = new PackageMonitor();
        final IntentFilter intentFilter = new IntentFilter();
        // Package broadcasts carry a "package:" data URI. Without this scheme the filter matches
        // none of them.
        intentFilter.addDataScheme("package");
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        context.registerReceiver(mPackageMonitor, intentFilter);
    }

    protected boolean inTest() {
        return false;
    }

    /**
     * Runs the refresh enqueued when the first Activity of the process is created.
     */
    public static class StartupRefreshService extends InternalJobIntentService {

        private static final String TAG = FireLog.getTag(StartupRefreshService.class);

        /**
         * The flag lives in Settings.Secure, not app preferences. Writing there needs a
         * system-level permission, and any failure makes the flag read as false.
         */
        private static final String KEY_FIRST_BOOTSTRAP = TAG + ".FIRST_BOOTSTRAP";

        private static final TimeUnit INIT_TIMOUT_UNIT = TimeUnit.SECONDS;
        @Inject SharedPreferenceManager prefManager;
        @Inject CardAgentSynchronizer synchronizer;

        @Override
        protected void onHandleWork(final Intent intent) {
            // Injection must come first, because prefManager and synchronizer stay null until it
            // runs.
            CdaAppComponentHolder
                    .getAppComponent()
                    .inject(this);

            // The cast assumes the application is this class or a subclass, so subclass overrides
            // of getFirstRefreshSettings apply here.
            CardDeviceAgentApplication app = (CardDeviceAgentApplication) getApplication();
            RemoteSettingsAccess settings = app.getFirstRefreshSettings();
            // && short-circuits. The bootstrap flag is read and cleared on every run. Remote
            // settings are consulted, and the one-shot ignore flag consumed, only on the first
            // bootstrap.
            boolean suppressFirstRefresh = getAndClearFirstRefreshFlag(app) && shouldSuppressFirstRefresh(settings);
            synchronizer.refreshIfNeeded(suppressFirstRefresh, true);
        }

        /**
         * Get a flag stored in {@link Settings.Secure} which is true if this is the first time the
         * Producers are being bootstrapped, and clear it for future calls.
         *
         * @param context the context
         * @return true if the first bootstrap was detected, false otherwise or if the settings
         *         could not be accessed.
         */
        private static boolean getAndClearFirstRefreshFlag(final Context context) {
            try {
                ContentResolver cr = context.getContentResolver();
                // A missing key defaults to 1, so a device that has never written it counts as a
                // first bootstrap. After the first run the key holds 0.
                int originalValue = Settings.Secure.getInt(cr, KEY_FIRST_BOOTSTRAP, 1);

                boolean isFirstBootstrap = originalValue == 1;
                if (isFirstBootstrap) {
                    if (FireLog.isLoggable(TAG, Log.INFO)) {
                        FireLog.i(TAG, "First Producer bootstrap detected");
                    }
                    // If this write throws, the catch returns false even though 1 was read, so the
                    // refresh is not suppressed.
                    Settings.Secure.putInt(cr, KEY_FIRST_BOOTSTRAP, 0);
                }
                return isFirstBootstrap;
            } catch (Exception e) {
                if (FireLog.isLoggable(TAG, Log.WARN)) {
                    FireLog.w(TAG, "Could not access Settings.Secure", e);
                }
            }
            return false;
        }

        private boolean shouldSuppressFirstRefresh(final RemoteSettingsAccess settings) {
            // The ignore setting cancels one suppression only and is reset to false right away.
            if (prefManager.shouldIgnoreDcpSuppressionSetting()) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Ignoring setting to suppress first refresh.");
                }
                prefManager.setShouldIgnoreDcpSuppressionSetting(false);
                return false;
            }
            // The count of 1 is released by onReady. Until then the settings are not read.
            final CountDownLatch initLatch = new CountDownLatch(1);
            settings.addSettingsListener(new RemoteSettingsListener() {
                @Override
                public void onSettingsChanged() {}

                @Override
                public void onReady() {
                    initLatch.countDown();
                }
            });
            try {
                // This waits at most 2 seconds on the worker thread. On timeout or interrupt it
                // falls through to false, so the refresh is not suppressed.
                if (initLatch.await(2, INIT_TIMOUT_UNIT)) {
                    // If the key is absent, the default of false keeps the refresh unsuppressed.
                    return settings.getBoolean(String.format("%s_%s", KEY_SUPPRESS_FIRST_REFRESH, Build.MODEL), false);
                } else if (FireLog.isLoggable(TAG, Log.ERROR)) {
                    FireLog.e(TAG, "Timed out while initializing remote settings", new TimeoutException());
                }
            } catch (InterruptedException e) {
                if (FireLog.isLoggable(TAG, Log.ERROR)) {
                    FireLog.e(TAG, "Interrupted while initializing remote settings", e);
                }
            }
            return false;
        }
    }
}
