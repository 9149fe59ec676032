/*
 * Tracks demo-mode resets for the app grid and tells registered listeners when one happens.
 * Instances are built only through create, which registers a demo-flag observer and adds the
 * monitor to a static list. A reset broadcast reaches CmsResetReceiver, and resetDemo then marks
 * every listed monitor and fires its listeners. A demo flag turning true also fires a monitor's
 * listeners. The static list, the listener sets and resetReceived are all guarded by the
 * DemoModeMonitor class lock. tearDown clears a monitor and deregisters it.
 */
package com.amazon.firelauncher.appsgrid;

import static android.util.Log.DEBUG;
import static android.util.Log.INFO;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.DemoFlagObserverHandler;
import com.amazon.kor.demo.lib.DemoFlagObserver;
import com.amazon.kor.demo.lib.DemoManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DemoModeMonitor {
    /**
     * Forwards every broadcast it receives to resetDemo; the intent action is only logged and
     * never checked.
     */
    public static class CmsResetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (FireLog.isLoggable(TAG, INFO)) {
                FireLog.i(TAG, "received a broadcast: " + intent.getAction());
            }
            resetDemo();
        }
    }

    public interface Listener {
        void demoReset();
    }

    private static final String TAG = FireLog.getTag(DemoModeMonitor.class);

    /**
     * Every monitor from create until its tearDown, so resets reach all live instances.
     */
    private static final List<DemoModeMonitor> DEMO_MODE_MONITORS = new ArrayList<DemoModeMonitor>();
    private static final DemoFlagObserverHandler DEMO_FLAG_OBSERVER_HANDLER = DemoFlagObserverHandler.getInstance();

    /**
     * Per-instance listeners, but guarded by the class lock rather than the instance; the HashSet
     * means adding the same listener twice leaves one entry.
     */
    private final Set<Listener> listeners = new HashSet<Listener>();
    private final DemoFlagObserver observer = new DemoFlagObserver() {
        @Override
        public void demoFlagChanged(final boolean isDemo) {
            if (FireLog.isLoggable(TAG, DEBUG)) {
                FireLog.d(TAG, "received demoFlagChanged(" + isDemo + ")");
            }
            // A change to false is logged and otherwise ignored.
            if (isDemo) {
                triggerListeners();
            }
        }
    };
    private final DemoManager demoManager;
    /**
     * Stays true once a reset has hit this monitor, until tearDown clears it; addListener reads it
     * to replay a missed reset.
     */
    private boolean resetReceived;

    public static DemoModeMonitor create(final Context context) {
        return create(new DemoManager(context.getApplicationContext()));
    }

    /**
     * init runs before the monitor joins the static list, so the observer is registered before
     * resetDemo can reach this instance.
     */
    static DemoModeMonitor create(final DemoManager demoManager) {
        DemoModeMonitor demoModeMonitor = new DemoModeMonitor(demoManager);
        demoModeMonitor.init();

        synchronized(DemoModeMonitor.class) {
            DEMO_MODE_MONITORS.add(demoModeMonitor);
        }

        return demoModeMonitor;
    }

    static void resetDemo() {
        synchronized(DemoModeMonitor.class) {
            for (DemoModeMonitor monitor : DEMO_MODE_MONITORS) {
                monitor.resetReceived = true;
                monitor.triggerListeners();
            }
        }
    }

    private DemoModeMonitor(final DemoManager demoManager) {
        this.demoManager = demoManager;
    }

    private void init() {
        DEMO_FLAG_OBSERVER_HANDLER.registerDemoFlagObserver(demoManager, observer);
    }

    public void addListener(final Listener listener) {
        synchronized(DemoModeMonitor.class) {
            listeners.add(listener);
            // Replays a reset to a late listener: if a reset arrived before the listener was added
            // and the device is still in demo mode, demoReset is called at once, while the class
            // lock is held.
            if (demoManager.isDemo() && resetReceived) {
                listener.demoReset();
            }
        }
    }

    public void removeListener(final Listener listener) {
        synchronized(DemoModeMonitor.class) {
            listeners.remove(listener);
        }
    }

    public void clearListeners() {
        synchronized(DemoModeMonitor.class) {
            listeners.clear();
        }
    }

    public void tearDown() {
        synchronized(DemoModeMonitor.class) {
            clearListeners();
            resetReceived = false;
            DEMO_MODE_MONITORS.remove(this);
        }
        // Deregistration runs after the lock is released.
        DEMO_FLAG_OBSERVER_HANDLER.deregisterDemoFlagObserver(demoManager, observer);
    }

    /**
     * The class lock is reentrant, so calls from resetDemo, which already holds it, do not block.
     */
    private void triggerListeners() {
        synchronized(DemoModeMonitor.class) {
            for (Listener listener : listeners) {
                listener.demoReset();
            }
        }
    }
}
