package com.amazon.firelauncher.itemsuppression;

import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

/**
 * The background thread on which item suppression and ad pause data is read and written.
 */
public final class ItemSuppressionThread {
    private static HandlerThread thread;

    private ItemSuppressionThread() {
    }

    /** The looper of the thread, started on first use. */
    public static synchronized Looper getLooper() {
        if (thread == null) {
            thread = new HandlerThread("ItemSuppressionThread", Process.THREAD_PRIORITY_BACKGROUND);
            thread.start();
        }
        return thread.getLooper();
    }
}
