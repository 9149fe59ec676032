package com.amazon.firecard.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Receiver to listen for SCREEN_OFF events on the device
 */
public class ScreenOffReceiver extends BroadcastReceiver {

    /**
     * Created and registered on the first getInstance call. This class never unregisters it or
     * clears it.
     */
    private static ScreenOffReceiver screenOffReceiver;
    /**
     * A copy-on-write list lets listeners be added or removed while onReceive iterates, without a
     * ConcurrentModificationException. The loop sees a snapshot.
     */
    private final List<ScreenOffReceiver.Listener> listeners = new CopyOnWriteArrayList<>();
    private final String TAG = FireLog.getTag(ScreenOffReceiver.class);

    /**
     * Singleton pattern for the receiver.
     * The receiver is registered on the application context because it is a long living receiver
     * @param applicationContext context to register the receiver
     * @return The instance of the receiver.
     */
    public static ScreenOffReceiver getInstance(Context applicationContext) {
        // The context is used only on the first call; later calls ignore it.
        if (screenOffReceiver == null) {
            screenOffReceiver = new ScreenOffReceiver();
            screenOffReceiver.register(applicationContext);
        }
        return screenOffReceiver;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The filter holds only SCREEN_OFF, but other actions are ignored here as well.
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Screen off detected, notifying listeners");
            }
            //Using CopyOnWriteArrayList for listeners make the below loop thread safe.
            //Listeners get the callback on the main thread.
            for (ScreenOffReceiver.Listener listener : listeners) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Notifying listener");
                }
                listener.onScreenOff();
            }
        }
    }

    /**
     * Adds the listener to the list if it is not already present.
     * @param screenOffListener for which the screen off notification is needed.
     */
    public void addListener(Listener screenOffListener) {
        // Duplicate adds are ignored, so each listener is notified at most once per event.
        if (!listeners.contains(screenOffListener)) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Adding listener");
            }
            listeners.add(screenOffListener);
        }
    }

    /**
     * remove the listener from the list.
     * @param screenOffListener
     */
    public void removeListener(Listener screenOffListener) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Removing listener");
        }
        // Removing a listener that was never added does nothing.
        listeners.remove(screenOffListener);
    }

    private void register(Context context) {
        IntentFilter screenOffFilter = new IntentFilter();
        screenOffFilter.addAction(Intent.ACTION_SCREEN_OFF);
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Registering receiver");
        }
        // Registers on the application context even if an Activity context is passed, so the
        // receiver outlives any single Activity.
        context.getApplicationContext().registerReceiver(this, screenOffFilter);
    }

    /**
     * Listener interface to notify on screen turning off.
     */
    public interface Listener {

        /**
         * In moments where the device turns off the screen, inform listeners that it has occurred
         * and allow any final operations to be wrapped up.
         */
        void onScreenOff();
    }
}
