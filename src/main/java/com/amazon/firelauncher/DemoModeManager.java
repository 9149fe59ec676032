package com.amazon.firelauncher;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.kor.demo.lib.DemoFlagObserver;
import com.amazon.kor.demo.lib.DemoManager;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Knows whether the device is in demo mode and tells its listeners when that changes. The value
 * is null until it has been read once, through {@link #prefetch(Context)} or
 * {@link #startReceiving(Context)}.
 */
public final class DemoModeManager {
    private static final String TAG = FireLog.getTag(DemoModeManager.class);
    private static final DemoModeManager INSTANCE = new DemoModeManager();

    /**
     * Told about every demo flag callback, with the value read then.
     */
    public interface Listener {
        void onDemoModeChange(Boolean isDemo);
    }

    private final Set<Listener> listeners = new CopyOnWriteArraySet<>();
    private final DemoFlagObserver demoFlagObserver = new DemoFlagObserver() {
        @Override
        public void demoFlagChanged(final boolean demo) {
            update(demo);
        }
    };
    private volatile Boolean isDemo;
    private DemoManager demoManager;

    private DemoModeManager() {
    }

    public static DemoModeManager getInstance() {
        return INSTANCE;
    }

    /**
     * @return whether the device is in demo mode, or null while that is not known yet
     */
    public Boolean isDemo() {
        return isDemo;
    }

    /**
     * Reads the demo flag and starts observing it on a background thread.
     */
    public void prefetch(final Context context) {
        final Context appContext = context.getApplicationContext();
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                startReceiving(appContext);
            }
        });
    }

    /**
     * Reads the demo flag on the calling thread and observes it from then on. Later calls change
     * nothing.
     */
    public synchronized void startReceiving(final Context context) {
        if (demoManager != null) {
            return;
        }
        demoManager = new DemoManager(context.getApplicationContext());
        DemoFlagObserverHandler.getInstance().registerDemoFlagObserver(demoManager, demoFlagObserver);
        update(demoManager.isDemo());
    }

    public void registerListener(final Listener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void unregisterListener(final Listener listener) {
        listeners.remove(listener);
    }

    private void update(final boolean demo) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Demo mode: " + demo);
        }
        isDemo = demo;
        for (final Listener listener : listeners) {
            listener.onDemoModeChange(demo);
        }
    }
}
