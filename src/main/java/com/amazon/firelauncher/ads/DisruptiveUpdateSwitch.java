/*
 * Tracks whether ads should be refreshed disruptively, based on the treatment the weblab
 * controller reports for WEBLAB, and pushes changes to registered listeners. The constructor hooks
 * both controller initialization and controller updates to checkAndNotify, and also calls it once
 * immediately, so the flag is evaluated even before initialization completes. Listeners hear only
 * transitions, not the current value, so one added after the flag has already turned on must call
 * isDisruptive to learn it.
 */
package com.amazon.firelauncher.ads;

import android.content.Context;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.Initialized;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.utility.weblab.Weblab;
import com.amazon.firecard.utility.weblab.WeblabController;
import com.amazon.firecard.utility.weblab.WeblabUtils;
import com.amazon.firelauncher.weblab.SimpleWeblab;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Determines whether we should enable disruptive updates or not. This checks the appropriate weblabs
 * and notifies listeners.
 */
public class DisruptiveUpdateSwitch {
    /**
     * Only treatments C and T1 are expected; C is the default, and checkAndNotify maps it to
     * non-disruptive.
     */
    public static final Weblab WEBLAB = SimpleWeblab.builder("DISRUPTIVE_ADS_ON_UP_NEXT_609105")
            .withGate("DISRUPTIVE_ADS_ON_UP_NEXT_GATE_609107")
            .withDefaultTreatment(Weblab.Treatment.C)
            .withTreatmentCount(2)
            .withDescription("Measure the effect of displaying ads on Up Next immediately rather than waiting until the user is not looking")
            .build();

    private final String TAG = FireLog.getTag(DisruptiveUpdateSwitch.class);
    private final WeblabController weblabController;
    /**
     * Copy-on-write, so listeners can be added or removed from other threads, or from inside
     * onChange, while checkAndNotify iterates over a snapshot.
     */
    private final Set<Listener> listeners = new CopyOnWriteArraySet<>();
    /**
     * Volatile because it is written in checkAndNotify, which runs from controller callbacks as
     * well as the constructor, and is read by isDisruptive without locking.
     */
    private volatile boolean isDisruptive;

    public DisruptiveUpdateSwitch(final Context context) {
        weblabController = WeblabUtils.getWeblabController(context);

        weblabController.addInitializationListener(new Initialized.InitializationListener<WeblabController>() {
            @Override
            public void onInitialized(WeblabController initialized) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "WeblabController initialized");
                }
                checkAndNotify();
            }
        });

        weblabController.addUpdateListener(new WeblabController.UpdateListener() {
            @Override
            public void onUpdated(WeblabController caller) {
                checkAndNotify();
            }
        });
        checkAndNotify();
    }

    public boolean isDisruptive() {
        return isDisruptive;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    private void checkAndNotify() {
        Weblab.Treatment treatment = weblabController.getTreatmentAndRecordTrigger(WEBLAB);
        // Any treatment other than C or T1 is reported through warnOrDie; if that call returns,
        // the code below treats it like C and turns disruptive updates off.
        if ((treatment != Weblab.Treatment.C) && (treatment != Weblab.Treatment.T1)) {
            RuntimeUtils.warnOrDie(TAG, "Got unexpected treatment: " + treatment);
        }
        // The previous value is captured before it is overwritten, so listeners fire only on a
        // real change: two updates in a row that both yield T1 notify once.
        boolean wasDisruptive = isDisruptive;
        isDisruptive = treatment == Weblab.Treatment.T1;

        if (isDisruptive != wasDisruptive) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Switching disruptive updates to: " + isDisruptive);
            }

            for (Listener listener : listeners) {
                listener.onChange(isDisruptive);
            }
        }
    }

    public interface Listener {
        /**
         * Called when disruptive updates are turned on or off
         *
         * @param isDisruptive true if updates are disruptive, otherwise false
         */
        void onChange(boolean isDisruptive);
    }
}
