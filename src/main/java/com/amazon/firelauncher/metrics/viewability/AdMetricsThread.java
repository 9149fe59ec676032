package com.amazon.firelauncher.metrics.viewability;

import android.os.HandlerThread;
import android.os.Looper;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.debugsettings.BuildTypeBasedDebugSettings;

/**
 * A background thread to publish ad metrics on.
 * The class is created to encapsulate initialization logic of the thread.
 */
public class AdMetricsThread {
    private static final String TAG = FireLog.getTag(AdMetricsThread.class);

    /**
     * Created lazily on the first getLooper call and never quit, so every caller shares one thread
     * for the life of the process.
     */
    private static HandlerThread thread;

    private AdMetricsThread() {
        // Don't allow creating new instances. Won't have any instance variables.
    }

    /**
     * Get the underlying Looper on the thread. If thread hasn't been
     * started yet, the thread is started and then the Looper is return. Otherwise
     * it just returns the Looper of the thread.
     *
     * @return the existing Looper, or a new Looper on a new thread
     */
    public static synchronized Looper getLooper() {
        if (thread == null) {
            thread = new HandlerThread(TAG, BuildTypeBasedDebugSettings.getInstance().getWcapBackgroundThreadPriority());
            thread.start();
        }

        // HandlerThread.getLooper blocks until the started thread has prepared its Looper.
        return thread.getLooper();
    }
}
