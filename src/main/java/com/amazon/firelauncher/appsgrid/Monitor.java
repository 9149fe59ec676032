/*
 * Base for broadcast monitors that register themselves only while they have listeners. The first
 * added listener registers the receiver for every filter from getIntentFilters, and removing the
 * last one unregisters it; init must run before the first addListener because registration uses
 * the stored context. All subclasses share one static background handler thread, so onReceive runs
 * there rather than on the main thread.
 */
package com.amazon.firelauncher.appsgrid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

abstract class Monitor<Listener> extends BroadcastReceiver {

    protected Context context;

    /**
     * A set, so adding the same listener twice neither registers again nor needs two removals.
     */
    protected final Set<Listener> listeners = new HashSet<>();
    private boolean receiverRegistered = false;
    private static Handler handler;
    static final List<String> handlerCreationinfo = Collections.synchronizedList(new ArrayList<String>());
    static {
        // Started once at class load and shared by every Monitor subclass; the second argument is
        // the thread priority.
        HandlerThread thread = new HandlerThread("MonitorThread", 9);
        thread.start();
        handler = new Handler(thread.getLooper());
        handlerCreationinfo.add(Thread.currentThread().getId()+" creates "+ handler);
    }

    public void init(Context context) {
        // Keeps the application context, so registration is tied to the process rather than to the
        // caller's component.
        this.context = context.getApplicationContext();
    }

    public boolean isInitialized() {
        return context != null;
    }

    public synchronized void addListener(Listener listener) {
        // add returns false for a duplicate, so registration happens only on the change from zero
        // to one listener.
        if (listeners.add(listener) && listeners.size() == 1) {
            registerReceiver();
            receiverRegistered = true;
        }
    }

    public synchronized void removeListener(Listener listener) {
        if (listeners.remove(listener) && listeners.isEmpty()) {
            unregisterReceiver();
        }
    }

    private void unregisterReceiver() {
        // The flag prevents a second unregister, which Context.unregisterReceiver rejects with
        // IllegalArgumentException.
        if (receiverRegistered) {
            context.unregisterReceiver(this);
            receiverRegistered = false;
        }
    }

    private void registerReceiver() {
        for (final IntentFilter intentFilter : getIntentFilters()) {
            // The same receiver is registered once per filter, with broadcasts delivered on the
            // shared handler thread.
            context.registerReceiver(this, intentFilter, null, handler);
        }

    }

    protected abstract List<IntentFilter> getIntentFilters();


}
