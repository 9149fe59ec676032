/*
 * Holds a process-wide cached parental-controls flag read from the secure setting
 * "parental_control" and pushes changes to listeners. startReceiving registers a broadcast
 * receiver for the settings-change action and starts a thread that reads the initial value. Both
 * paths lock the instance and go through updateAndNotify, which stores the value and calls the
 * listeners only when it differs from the cached one. The initialization handler is marked
 * initialized after the first read; until a value has been stored, isEnabled returns null.
 */
package com.amazon.firelauncher.restrictions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.Initialized;
import com.amazon.firecard.utility.PrioritizedThread;

import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * This class intermediates Parental Controls restrictions and {@link RestrictionProvider}s by
 * tracking the on/off status of ParentalControls.
 */
public class ParentalControlsRestrictionManager implements Initialized<ParentalControlsRestrictionManager> {
    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static ParentalControlsRestrictionManager INSTANCE = new ParentalControlsRestrictionManager();
    private static final String TAG = FireLog.getTag(ParentalControlsRestrictionManager.class);

    /**
     * A CopyOnWriteArraySet lets listeners be added or removed while a notification loop iterates
     * over it, and it ignores duplicate adds.
     */
    final Set<Listener> listeners = new CopyOnWriteArraySet<>();
    /**
     * Null until the first read is stored. Because no boolean equals null, the first
     * updateAndNotify always fires. The field is volatile so isEnabled sees writes made on the
     * receiver and startup threads.
     */
    private volatile Boolean enabled;

    private final Initialized.InitializationHandler<ParentalControlsRestrictionManager> initHandler =
            InitializationHandler.create(this);

    @Override
    public boolean isInitialized() {
        return initHandler.isInitialized();
    }

    @Override
    public void addInitializationListener(
            InitializationListener<ParentalControlsRestrictionManager> listener) {
        initHandler.addInitializationListener(listener);
    }

    @Override
    public void removeInitializationListener(
            InitializationListener<ParentalControlsRestrictionManager> listener) {
        initHandler.removeInitializationListener(listener);
    }

    public static ParentalControlsRestrictionManager getInstance() {
        return INSTANCE;
    }

    public void startReceiving(final Context context) {
        // Both the receiver registration and the setting reads use the application context, so the
        // receiver is bound to the application rather than to the caller.
        final Context appContext = context.getApplicationContext();
        appContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                // Locking the instance serializes this read with the startup read, so each stored
                // value follows the read that produced it.
                synchronized (ParentalControlsRestrictionManager.this) {
                    boolean isParentalControlsEnabled = readParentalControlsSetting(appContext);

                    if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                        FireLog.d(TAG, "Received a Parental Controls change broadcast — enabled status: " + isParentalControlsEnabled);
                    }

                    updateAndNotify(isParentalControlsEnabled);
                }
            }
        }, new IntentFilter("com.amazon.settings.PARENTAL_CONTROLS_ENABLED"));
        // The initial read runs off the calling thread. Initialization is marked only after the
        // value is stored, so initialization listeners find isEnabled non-null.
        new PrioritizedThread(new Runnable() {
            @Override
            public void run() {
                synchronized (ParentalControlsRestrictionManager.this) {
                    boolean isEnabled = readParentalControlsSetting(appContext);
                    if (FireLog.isLoggable(TAG, Log.INFO)) {
                        FireLog.i(TAG, "Determined initial Parental Controls state: " + isEnabled);
                    }
                    updateAndNotify(isEnabled);
                }
                initHandler.setInitialized();
            }
        }, "checkPCstate", 1).start();
    }

    public Boolean isEnabled() {
        return enabled;
    }

    private static boolean readParentalControlsSetting(final Context context) {
        // A missing setting defaults to 0 and reads as disabled; any non-zero value counts as
        // enabled.
        return Settings.Secure.getInt(context.getContentResolver(), "parental_control", 0) != 0;
    }

    public void addListener(final Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(final Listener listener) {
        listeners.remove(listener);
    }

    /**
     * Example: with enabled null, a read of false stores FALSE and notifies. A later read of false
     * returns early. A read of true then stores TRUE and calls each listener with true.
     */
    private synchronized void updateAndNotify(final boolean isRestricting) {
        if (Objects.equals(Boolean.valueOf(isRestricting), enabled)) {
            return;
        }
        enabled = isRestricting;
        for (Listener listener : listeners) {
            listener.onSettingChange(isRestricting);
        }
    }

    /**
     * A class which may handle affects caused by parental controls setting changes
     */
    public interface Listener {
        /**
         * Called whenever Parental Controls setting changes
         * @param isEnabled The current Parental Controls setting
         */
        void onSettingChange(boolean isEnabled);
    }
}
