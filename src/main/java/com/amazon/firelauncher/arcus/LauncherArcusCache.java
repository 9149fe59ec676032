package com.amazon.firelauncher.arcus;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.amazon.firecard.arcus.ArcusCache;
import com.amazon.firecard.arcus.ArcusConfig;
import com.amazon.firecard.arcus.DefaultArcusCache;
import com.amazon.firecard.remotesettings.DefaultOnlyRemoteSettings;
import com.amazon.firecard.remotesettings.RemoteSettingsAccess;
import com.amazon.firecard.utility.ConcurrentCache;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.Delay;
import com.amazon.firelauncher.services.BackgroundExecutor;

import java.util.Collection;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

/**
 * Launcher-specific caching for deterministic attribute results.
 *
 * @see DefaultArcusCache
 */
public final class LauncherArcusCache extends DecoratedArcusCache {
    private static final String TAG = FireLog.getTag(LauncherArcusCache.class);

    /**
     * One access object per config, so the delay and prefs wrappers are built only once per
     * config.
     */
    private final ConcurrentCache<ArcusConfig, RemoteSettingsAccess> settings = new ConcurrentCache<>();
    private final Context context;
    private final Delay startUpDelay;

    /**
     * @param context Application Context, can not be <code>null</code>
     * @param startUpDelay {@link Delay} for delaying remote requests for settings - can not be <code>null</code>
     * @param arcusCache Base {@link ArcusCache} - can not be <code>null</code>
     */
    private LauncherArcusCache(@NonNull final Context context,
                               @NonNull Delay startUpDelay,
                               @NonNull ArcusCache arcusCache) {
        super(arcusCache);
        this.context = Objects.requireNonNull(context);
        this.startUpDelay = Objects.requireNonNull(startUpDelay);
    }

    /**
     * Creates a new instance that wraps a retrying default cache.
     *
     * @param context Application Context, can not be <code>null</code>
     * @param startUpDelay {@link Delay} for delaying remote requests for settings - can not be <code>null</code>
     * @param configs Config wrappers to use, and more importantly, attributes to use with
     * @return Never <code>null</code>
     */
    public static LauncherArcusCache create(@NonNull Context context,
                                            @NonNull Delay startUpDelay,
                                            @NonNull Collection<ArcusConfig> configs) {
        DefaultArcusCache dac = new DefaultArcusCache(
                context,
                BackgroundExecutor.getInstance(),
                LauncherArcusAttributes.getAttributes(context),
                configs);
        // Layering from inner to outer: default cache, then retrying cache, then this launcher
        // cache.
        RetryArcusCache rac = new RetryArcusCache(context, dac);
        LauncherArcusCache launcherCache = new LauncherArcusCache(context, startUpDelay, rac);

        LauncherArcusConfigs configObj = LauncherArcusConfigs.getInstance(context);
        // Must run after launcherCache exists. The retry interval is read through this class's own
        // access, so it gets the same delay and prefs caching as every other config.
        rac.setFailureSyncIntervalAccess(launcherCache.getArcusAccess(configObj.LAUNCHER_SETTINGS));
        return launcherCache;
    }

    /**
     * Get Arcus access for the passed config, but with settings in local cache if they change.
     * If settings in remote are updated, then it will use those
     * {@inheritDoc}
     *
     */
    @NonNull
    @Override
    public RemoteSettingsAccess getArcusAccess(@NonNull final ArcusConfig arcusConfig) {
        final String configId = ArcusConfig.getShortId(arcusConfig);
        try {
            return settings.getOrCreate(arcusConfig, new Callable<RemoteSettingsAccess>() {
                @Override
                public RemoteSettingsAccess call() throws Exception {
                    // The remote access is only built after startUpDelay, on the background
                    // executor.
                    DelayedRemoteSettingsAccess delayedAccess = DelayedRemoteSettingsAccess.create(
                            configId,
                            context,
                            startUpDelay,
                            BackgroundExecutor.getInstance(),
                            new Callable<RemoteSettingsAccess>() {
                                @Override
                                public RemoteSettingsAccess call() throws Exception {
                                    // Calls the wrapped cache directly; calling this class's
                                    // override would re-enter the settings cache for the same
                                    // config.
                                    return LauncherArcusCache.super.getArcusAccess(arcusConfig);
                                }
                            });
                    // Settings are kept in preferences under the short config id.
                    return PrefsRemoteSettingsCache.create(context, configId, delayedAccess, delayedAccess);
                }
            });
        } catch (ExecutionException | TimeoutException e) {
            RuntimeUtils.warnOrDie(TAG, "Error Launcher settings for " + configId, e);
            // Falls back to defaults only, rather than throwing to the caller.
            return new DefaultOnlyRemoteSettings();
        } catch (InterruptedException doNotCare) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Interrupted getting Launcher settings for " + configId, doNotCare);
            }
            // Restores the interrupt flag that the catch cleared, so callers further up can still
            // see it.
            Thread.currentThread().interrupt();
            return new DefaultOnlyRemoteSettings();
        }
    }
}
