package com.amazon.firelauncher.cardproducer.utils.arcus.settings;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.amazon.firecard.arcus.ArcusCache;
import com.amazon.firecard.arcus.ArcusClient;
import com.amazon.firecard.arcus.ArcusConfig;
import com.amazon.firecard.remotesettings.RemoteSettingsAccess;
import com.amazon.firecard.remotesettings.RemoteSettingsListener;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Static helpers for obtaining remote settings access from an application's cache.
 */
public final class SettingsUtils {

    private SettingsUtils() {
    }

    /**
     * Get the arcus cache from Arcus-client-application based on the application parameter.
     *
     * <p>
     *
     * @param application The application definition, must be an implementation of ArcusClient.
     * @param logTag Log-tag to use.
     * @return ArcusCache instance or null for invalid application's.
     */
    public static ArcusCache getArcusCache(final Application application, final String logTag) {
        if (application instanceof ArcusClient) {
            return ((ArcusClient)application).getArcusCache();
        } else {
            // Callers must handle the null returned here.
            RuntimeUtils.warnOrDie(logTag, "Application is not an arcus client.");
            return null;
        }
    }

    /**
     * Get the remote settings from the arcus cache, if it isn't ready wait 10 seconds
     * for the cache to be ready before returning null.
     *
     * @param context Context.
     * @param config ArcusConfig to use with the arcus cache to getArcusAccess.
     * @param logTag Log-tag to use.
     * @return RemoteSettings access instance or null if no access could be established.
     */
    public static RemoteSettingsAccess getRemoteSettings(final Context context, final ArcusConfig config, final String logTag) {
        // The application context must be the Application that implements ArcusClient.
        final ArcusCache arcusCache = getArcusCache((Application)context.getApplicationContext(), logTag);
        return getRemoteSettings(arcusCache, config, logTag);
    }

    /**
     * Get the remote settings from the arcus cache, if it isn't ready wait 10 seconds
     * for the cache to be ready before returning null.
     *
     * @param arcusCache ArcusCache instance.
     * @param config ArcusConfig to use with arcusCache to getArcusAccess.
     * @param logTag Log-tag to use.
     * @return RemoteSettings access instance or null if no access could be established.
     */
    public static RemoteSettingsAccess getRemoteSettings(final ArcusCache arcusCache, final ArcusConfig config, final String logTag) {
        // A null cache propagates as null without logging here.
        if (arcusCache == null) {
            return null;
        }

        final RemoteSettingsAccess access = arcusCache.getArcusAccess(config);

        if (access == null) {
            if (FireLog.isLoggable(logTag, Log.ERROR)) {
                FireLog.e(logTag, "Error accessing remote setting, not refreshing cards");
            }
            return null;
        }

        // Blocks the calling thread for up to 10 seconds while waiting for onReady.
        if (!access.isInitialized()) {
            if (FireLog.isLoggable(logTag, Log.DEBUG)) {
                FireLog.d(logTag, "Remote setting not yet intialized, waiting...");
            }

            // Count of 1, released by the first onReady. Any later countDown has no effect.
            final CountDownLatch initLatch = new CountDownLatch(1);

            // --- create a once-per call listener:
            final RemoteSettingsListener listener = new RemoteSettingsListener() {
                @Override
                public void onSettingsChanged() {
                    // no-op
                }

                @Override
                public void onReady() {
                    if (FireLog.isLoggable(logTag, Log.DEBUG)) {
                        FireLog.d(logTag, "Remote setting ready");
                    }

                    initLatch.countDown();
                }
            };

            // The listener is registered per call and removed in the finally block on every path,
            // including timeout, so repeated calls don't accumulate listeners.
            access.addSettingsListener(listener);

            // A timeout and an interrupt while waiting both end here and return null.
            try {
                // --- wait for countdown
                if (!initLatch.await(10, INIT_TIMEOUT_UNIT)) {
                    // Thrown only so the timeout shares the catch block's logging and null return.
                    throw new TimeoutException("Remote settings init timed out");
                }
            } catch (Exception e) {
                // --- exception
                if (FireLog.isLoggable(logTag, Log.ERROR)) {
                    FireLog.e(logTag, "Error accessing remote setting, not refreshing cards", e);
                }
                return null;
            } finally {
                // --- make sure to-one time listener is removed
                access.removeSettingsListener(listener);
            }
        }

        // By this point the access was either already initialized or became ready within the
        // timeout.
        return access;
    }

    // --- internal timeout unit used for init/ready sync up
    private static final TimeUnit INIT_TIMEOUT_UNIT = TimeUnit.SECONDS;
}
