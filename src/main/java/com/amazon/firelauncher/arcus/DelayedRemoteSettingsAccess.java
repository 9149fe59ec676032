package com.amazon.firelauncher.arcus;

import static java.util.Objects.requireNonNull;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amazon.firecard.arcus.ConfigProvider;
import com.amazon.firecard.arcus.JsonRemoteSettingsAccess;
import com.amazon.firecard.arcus.debug.WritableSettings;
import com.amazon.firecard.remotesettings.DefaultOnlyRemoteSettings;
import com.amazon.firecard.remotesettings.RemoteSettingsAccess;
import com.amazon.firecard.remotesettings.RemoteSettingsListener;
import com.amazon.firecard.remotesettings.RemoteSettingsSyncListener;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.Delay;
import com.amazon.firelauncher.LauncherPreferences;
import com.amazon.firelauncher.utils.Utils;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Class used to wrap a {@link RemoteSettingsAccess} which delays initialization for a fixed time after the first use.
 * Specifically, this class will hold off initializing the settings instance until the given delay has passed after the
 * first init.
 */
final class DelayedRemoteSettingsAccess implements RemoteSettingsAccess, ConfigProvider, WritableSettings {
    private static final String TAG = FireLog.getTag(DelayedRemoteSettingsAccess.class);

    @NonNull private final Callable<RemoteSettingsAccess> settingsProvider;
    @NonNull private final ExecutorService executor;
    @NonNull private final Delay delay;
    @NonNull private final String delayInitKey;
    @NonNull private final SharedPreferences prefs;
    @NonNull private final Handler scheduler;

    // This value will be null until the underlying settings have been initialized
    @NonNull private final AtomicReference<RemoteSettingsAccess> settings = new AtomicReference<>(null);
    @NonNull private final ListenerForwarding listenerForwarding = new ListenerForwarding();
    /**
     * Count of one, released either by the forwarder's onReady or by the failure fallback in
     * init().
     */
    @NonNull private final CountDownLatch initLatch = new CountDownLatch(1);
    /**
     * Pending overwrite from overwriteSettings before init. Not volatile, so visibility across
     * threads relies on other synchronization.
     */
    private JsonRemoteSettingsAccess delayedOverwriteSettings;


    /**
     * Creates a new instance based on the given settings provider that will have a fixed {@code delay} between first
     * uses across separate app launches.
     *
     * @param delayInitKey Key to use in app preferences for storing whether this is the first run or not
     * @param context Context to use for getting cache preferences
     * @param delay Amount of time to wait after the first touch before initializing the real settings
     * @param executor Executor to use for async operations
     * @param settingsProvider {@link Callable} that creates a new instance of {@link RemoteSettingsAccess}
     */
    public static DelayedRemoteSettingsAccess create(@NonNull String delayInitKey, @NonNull Context context,
            @NonNull Delay delay, @NonNull ExecutorService executor,
            @NonNull Callable<RemoteSettingsAccess> settingsProvider) {
        requireNonNull(delayInitKey);
        // Stored under the given key plus "_delay_init", so a key "foo" uses the preference
        // "foo_delay_init".
        DelayedRemoteSettingsAccess access = new DelayedRemoteSettingsAccess(delay, delayInitKey + "_delay_init",
                LauncherPreferences.getCacheSharedPreferences(context), new Handler(Looper.getMainLooper()),
                executor, settingsProvider);
        // Starts initialization right away. The constructor alone never does.
        access.init();
        return access;
    }

    /** Internal constructor. */
    DelayedRemoteSettingsAccess(@NonNull Delay delay, @NonNull String delayInitKey, @NonNull SharedPreferences prefs,
            @NonNull Handler scheduler, @NonNull ExecutorService executor,
            @NonNull Callable<RemoteSettingsAccess> settingsProvider) {
        this.delay = requireNonNull(delay);
        this.delayInitKey = requireNonNull(delayInitKey);
        this.prefs = requireNonNull(prefs);
        this.scheduler = requireNonNull(scheduler);
        this.executor = requireNonNull(executor);
        this.settingsProvider = requireNonNull(settingsProvider);
    }

    /** Internal init. Uses the preferences to decide whether to initialize the settings immediately or later. */
    void init() {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "init");
        }

        final Runnable initSettings = new Runnable() {
            @Override
            public void run() {
                if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                    FireLog.d(TAG, "real init");
                }
                try {
                    // Sequence here is VERY important. Note that the actual settings
                    // are created here from a new thread such that initSettings can be
                    // scheduled after a delay
                    final RemoteSettingsAccess settings = settingsProvider.call();
                    // The instance is published before forwarding listeners are attached, so an
                    // immediate onReady already sees it through this wrapper.
                    DelayedRemoteSettingsAccess.this.settings.set(settings);
                    settings.addSettingsListener(listenerForwarding);
                    settings.addSyncListener(listenerForwarding);
                } catch (Exception e) {
                    // Failure path: fall back to defaults and release the latch here, because the
                    // success path never counts it down. Only ListenerForwarding.onReady does
                    // that.
                    RuntimeUtils.warnOrDie(TAG, "Unexpected exception acquiring remote settings", e);
                    settings.set(new DefaultOnlyRemoteSettings());
                    initLatch.countDown();
                }
            }
        };

        // The delay is read in milliseconds, so for example a 30 s delay posts the init 30000 ms
        // later.
        final long delayMillis = delay.as(TimeUnit.MILLISECONDS);
        // Delay applies only once the flag is already stored, so the very first launch initializes
        // at once and only later launches wait. A zero or negative delay also initializes at once.
        if (prefs.getBoolean(delayInitKey, false) && (delayMillis > 0)) {
            final Runnable delayedInit = new Runnable() {
                @Override
                public void run() {
                    executor.execute(initSettings);
                }
            };

            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "delaying real init for " + delayMillis + " ms");
            }


            // The handler only posts the hop to the executor, so the provider call never runs on
            // the main looper.
            scheduler.postDelayed(delayedInit, delayMillis);
        } else {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "real init with no delay");
            }


            executor.execute(initSettings);
        }

        // Stored after scheduling and committed through the executor, so this launch keeps its
        // decision and only the next launch sees the flag.
        Utils.commitPreferenceEdit(prefs.edit().putBoolean(delayInitKey, true), executor);
    }

    /** @return Whether the underlying settings are useable */
    @Override
    public boolean isInitialized() {
        RemoteSettingsAccess remoteSettingsAccess = settings.get();
        return remoteSettingsAccess != null && remoteSettingsAccess.isInitialized();
    }

    /**
     * Sync this instance with the server. The get() call of the returned future blocks until init has completed and
     * the result is known.
     */
    @Override
    public Future<SyncResult> sync() {
        // The returned future starts no work until get() is called. All waiting and syncing
        // happens in get().
        return new Future<SyncResult>() {
            @NonNull private final AtomicBoolean canceled = new AtomicBoolean(false);
            private volatile SyncResult result;

            @Override
            public boolean cancel(boolean mayInterruptIfRunning) {
                return canceled.compareAndSet(false, true);
            }

            @Override
            public boolean isCancelled() {
                return canceled.get();
            }

            @Override
            public boolean isDone() {
                // Done only once a result is stored. Cancelling alone never makes it done.
                return result != null;
            }

            @Override
            public SyncResult get() throws InterruptedException, ExecutionException {
                // The result is cached under the lock, so repeated or concurrent get() calls share
                // one underlying sync.
                synchronized (this) {
                    // in case someone calls get() many times on the same object, as per the concurrency contract of this
                    // interface, don't allow repeat syncs
                    if (!isDone()) {
                        // Blocks with no limit until onReady or the failure path releases the
                        // latch.
                        initLatch.await();
                        // Cancel only sets a flag, checked once init is done. A sync already
                        // started is not stopped, and cancel after the result is stored has no
                        // effect on get().
                        if (isCancelled()) {
                            throw new ExecutionException(new CancellationException("sync canceled"));
                        }
                        result = settings().sync().get();
                    }

                    return result;
                }
            }

            @Override
            public SyncResult get(long timeout, @NonNull TimeUnit unit) throws InterruptedException,
                    ExecutionException, TimeoutException {
                synchronized (this) {
                    // in case someone calls get() many times on the same object, as per the concurrency contract of this
                    // interface, don't allow repeat syncs
                    if (!isDone()) {
                        // we need to make sure the timeout considers all blocking operations
                        long startTimeMillis = SystemClock.uptimeMillis();
                        boolean initWaitSuccess = initLatch.await(timeout, unit);
                        if (!initWaitSuccess) {
                            throw new TimeoutException("sync timed out");
                        }
                        if (isCancelled()) {
                            throw new ExecutionException(new CancellationException("sync canceled"));
                        }

                        // The latch wait and the sync share one budget, for example a 5 s timeout
                        // with 2 s spent on init leaves 3000 ms for the sync. A wait that used the
                        // whole budget times out here.
                        long elapsedTimeout = SystemClock.uptimeMillis() - startTimeMillis;
                        long syncTimeoutMillis = unit.toMillis(timeout) - elapsedTimeout;
                        if (syncTimeoutMillis <= 0) {
                            throw new TimeoutException("sync timed out");
                        }
                        result = settings().sync().get(syncTimeoutMillis, TimeUnit.MILLISECONDS);
                    }
                    return result;
                }
            }
        };
    }

    @Override
    public boolean getBoolean(@NonNull String key, boolean defaultValue) {
        final JsonRemoteSettingsAccess delayedOverwriteSettings = this.delayedOverwriteSettings;
        // A pending overwrite takes precedence over the underlying instance for every getter.
        if (delayedOverwriteSettings != null) {
            return delayedOverwriteSettings.getBoolean(key, defaultValue);
        }
        // Throws IllegalStateException if no underlying instance has been published yet and no
        // overwrite is pending.
        return settings().getBoolean(key, defaultValue);
    }

    @Override
    public String getString(@NonNull String key, @Nullable String defaultValue) {
        final JsonRemoteSettingsAccess delayedOverwriteSettings = this.delayedOverwriteSettings;
        if (delayedOverwriteSettings != null) {
            return delayedOverwriteSettings.getString(key, defaultValue);
        }
        return settings().getString(key, defaultValue);
    }

    @Nullable
    @Override
    public List<String> getStringList(@NonNull String key, @Nullable List<String> defaultValue) {
        final JsonRemoteSettingsAccess delayedOverwriteSettings = this.delayedOverwriteSettings;
        if (delayedOverwriteSettings != null) {
            return delayedOverwriteSettings.getStringList(key, defaultValue);
        }
        return settings().getStringList(key, defaultValue);
    }

    @Override
    public long getLong(@NonNull String key, long defaultValue) {
        final JsonRemoteSettingsAccess delayedOverwriteSettings = this.delayedOverwriteSettings;
        if (delayedOverwriteSettings != null) {
            return delayedOverwriteSettings.getLong(key, defaultValue);
        }
        return settings().getLong(key, defaultValue);
    }

    @Override
    public JSONObject getJsonObject(@NonNull String key, @Nullable JSONObject defaultValue) {
        final JsonRemoteSettingsAccess delayedOverwriteSettings = this.delayedOverwriteSettings;
        if (delayedOverwriteSettings != null) {
            return delayedOverwriteSettings.getJsonObject(key, defaultValue);
        }
        return settings().getJsonObject(key, defaultValue);
    }

    @Override
    public JSONArray getJsonArray(@NonNull String key, @Nullable JSONArray defaultValue) {
        final JsonRemoteSettingsAccess delayedOverwriteSettings = this.delayedOverwriteSettings;
        if (delayedOverwriteSettings != null) {
            return delayedOverwriteSettings.getJsonArray(key, defaultValue);
        }
        return settings().getJsonArray(key, defaultValue);
    }

    @Override
    public void clearThrottle() {
        try {
            // wait at most 5 seconds for init to complete
            if (initLatch.await(5, TimeUnit.SECONDS)) {
                settings().clearThrottle();
            }

        } catch (InterruptedException e) {
            FireLog.e(TAG, "Exception when waiting for init to complete", e);
        }
    }

    private @NonNull RemoteSettingsAccess settings() {
        final RemoteSettingsAccess value = settings.get();
        // Unset until initSettings publishes an instance or the default-only fallback.
        if (value == null) {
            throw new IllegalStateException("Underlying settings not ready yet");
        }

        return value;
    }

    @Override
    public void addSettingsListener(@NonNull RemoteSettingsListener listener) {
        listenerForwarding.addListener(listener);
    }

    @Override
    public void removeSettingsListener(RemoteSettingsListener listener) {
        listenerForwarding.removeListener(listener);
    }

    @Override
    public void addSyncListener(@NonNull RemoteSettingsSyncListener listener) {
        listenerForwarding.addSyncListener(listener);
    }

    @Override
    public void removeSyncListener(@NonNull RemoteSettingsSyncListener listener) {
        listenerForwarding.removeSyncListener(listener);
    }

    @Override
    public JSONObject getCurrentConfiguration() {
        RemoteSettingsAccess access = settings.get();
        // Null before init and when the underlying instance is not a ConfigProvider.
        return access instanceof ConfigProvider ? ((ConfigProvider) access).getCurrentConfiguration() : null;
    }

    @Override
    public void overwriteSettings(JSONObject settings) {
        RemoteSettingsAccess access = this.settings.get();
        if (access instanceof WritableSettings) {
            ((WritableSettings) access).overwriteSettings(settings);
        } else {
            // save the settings for application when the real settings instance becomes ready
            delayedOverwriteSettings = new JsonRemoteSettingsAccess(settings);
        }
    }

    @Override
    public void addAttribute(String key, String value) {
        RemoteSettingsAccess access = this.settings.get();
        // Before init, attributes are dropped, not queued.
        if (access instanceof WritableSettings) {
            ((WritableSettings) access).addAttribute(key, value);
        }
    }

    /**
     * Simple listener forwarding utility in order to allow listeners to be removed arbitrarily. Adding an instance of
     * this as a listener to the underlying settings instance acts as a normal listener and will then have the event get
     * passed to each of its own listeners.
     */
    private final class ListenerForwarding implements RemoteSettingsListener, RemoteSettingsSyncListener {
        /**
         * Refers to the outer wrapper, whose isInitialized checks the published underlying
         * instance.
         */
        private final RemoteSettingsAccess settings = DelayedRemoteSettingsAccess.this;

        /**
         * Each flag records whether that listener has already had onReady, so it gets at most one
         * per registration.
         */
        @NonNull private final Map<RemoteSettingsListener, AtomicBoolean> listeners = new ConcurrentHashMap<>();
        @NonNull private final Set<RemoteSettingsSyncListener> syncListeners = new CopyOnWriteArraySet<>();

        void addListener(@NonNull RemoteSettingsListener listener) {
            if (listener != null) {
                // Re-adding a listener replaces its flag with false, so it can receive onReady
                // again.
                listeners.put(listener, new AtomicBoolean(false));
                // Late listeners get onReady at once if the underlying settings are already
                // initialized.
                if (settings.isInitialized()) {
                    onReady(listener);
                }
            }
        }

        void removeListener(@NonNull RemoteSettingsListener listener) {
            if (listener != null) {
                // Removing the flag also stops a pending onReady, since onReady(listener) skips
                // listeners without one.
                listeners.remove(listener);
            }
        }

        void addSyncListener(@NonNull RemoteSettingsSyncListener listener) {
            if (listener != null) {
                syncListeners.add(listener);
            }
        }

        void removeSyncListener(@NonNull RemoteSettingsSyncListener listener) {
            syncListeners.remove(listener);
        }

        @Override
        public void onReady() {
            // first apply any pending overwrite operations...
            if (delayedOverwriteSettings != null) {
                // Here settings is this wrapper, so the call goes through overwriteSettings above
                // and reaches the underlying instance only if it is already published and
                // writable.
                if (settings instanceof WritableSettings) {
                    ((WritableSettings) settings).overwriteSettings(delayedOverwriteSettings
                            .getCurrentConfiguration());
                    // Once cleared, getters stop reading the pending overwrite and fall through to
                    // the underlying instance.
                    delayedOverwriteSettings = null;
                }
            }
            // next ensure forwarding instance gets notified of ready state
            initLatch.countDown();
            // ...then forward the event to listeners of the forwarding instance
            for (RemoteSettingsListener listener : listeners.keySet()) {
                try {
                    // Each listener is isolated, so one throwing does not stop delivery to the
                    // rest.
                    onReady(listener);
                } catch (Exception e) {
                    RuntimeUtils.warnOrDie(TAG, "Error dispatching onReady to " + listener, e);
                }
            }
        }

        private void onReady(RemoteSettingsListener listener) {
            AtomicBoolean notif = listeners.get(listener);
            // compareAndSet keeps addListener and the ready dispatch from both notifying the same
            // listener.
            if (notif != null && notif.compareAndSet(false, true)) {
                listener.onReady();
            }
        }

        @Override
        public void onSettingsChanged() {
            for (RemoteSettingsListener listener : listeners.keySet()) {
                try {
                    listener.onSettingsChanged();
                } catch (Exception e) {
                    RuntimeUtils.warnOrDie(TAG, "Error dispatching onSettingsChanged to " + listener, e);
                }
            }
        }

        @Override
        public void onSuccess(boolean settingsHaveChanged) {
            for (RemoteSettingsSyncListener listener : syncListeners) {
                try {
                    listener.onSuccess(settingsHaveChanged);
                } catch (Exception e) {
                    RuntimeUtils.warnOrDie(TAG, "Error dispatching onSuccess to " + listener, e);
                }
            }
        }

        @Override
        public void onFailure() {
            for (RemoteSettingsSyncListener listener : syncListeners) {
                try {
                    listener.onFailure();
                } catch (Exception e) {
                    RuntimeUtils.warnOrDie(TAG, "Error dispatching onFailure to " + listener, e);
                }
            }
        }

        @Override
        public void onThrottled(long throttleDuration) {
            for (RemoteSettingsSyncListener listener : syncListeners) {
                try {
                    listener.onThrottled(throttleDuration);
                } catch (Exception e) {
                    RuntimeUtils.warnOrDie(TAG, "Error dispatching onThrottled to " + listener, e);
                }
            }
        }
    }
}
