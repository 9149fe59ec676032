/*
 * Stands in as a PlacementsExpiryTracker delegate by holding one delegate per weblab treatment.
 * clear, add and remove go to every delegate, so each one tracks the same items and any of them
 * can answer after a treatment switch. getNextExpiry asks the weblab controller for the current
 * treatment on each call and forwards only to that treatment's delegate, falling back to control.
 * The Builder registers control under treatment C, and withTreatment adds more delegates.
 * Initialization is reported through a handler built over all delegates and marked initialized in
 * the constructor.
 */
package com.amazon.firelauncher.ads;

import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.Initialized;
import com.amazon.firecard.utility.weblab.Weblab;
import com.amazon.firecard.utility.weblab.WeblabController;
import com.amazon.firelauncher.weblab.SimpleWeblab;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Delegate for PlacementsExpiryTracker that forwards to a delegate chosen by weblab treatment
 */
public class WeblabbedExpiryTrackerDelegate implements PlacementsExpiryTracker.ExpiryTrackerDelegate {
    private static final String TAG = FireLog.getTag(WeblabbedExpiryTrackerDelegate.class);
    /**
     * Control C is the default treatment, and the count of 2 also sizes the builder's treatment
     * map.
     */
    public static final Weblab WEBLAB = SimpleWeblab.builder("FIRELAUNCHER_539923").withGate("FIRELAUNCHER_539924")
            .withDefaultTreatment(Weblab.Treatment.C)
            .withTreatmentCount(2)
            .withDescription("Weblab to compare the effect of expiring ads based on [time since first impression] (T1) vs. [time since bid] (C) on ad metrics.")
            .build();

    public static class Builder {
        private final WeblabController weblabController;
        private final Map<Weblab.Treatment, PlacementsExpiryTracker.ExpiryTrackerDelegate> treatments;

        public Builder(final WeblabController weblabController, final PlacementsExpiryTracker.ExpiryTrackerDelegate control) {
            this.weblabController = weblabController;
            this.treatments = new HashMap<>(WEBLAB.getTreatmentCount());
            // Control is always registered under C; a later withTreatment call for C replaces it.
            treatments.put(Weblab.Treatment.C, control);
        }

        public Builder withTreatment(final Weblab.Treatment treatment, final PlacementsExpiryTracker.ExpiryTrackerDelegate expiryTrackerDelegate) {
            treatments.put(treatment, expiryTrackerDelegate);
            return this;
        }

        public WeblabbedExpiryTrackerDelegate build() {
            return new WeblabbedExpiryTrackerDelegate(this);
        }
    }

    private final WeblabController weblabController;
    private final Map<Weblab.Treatment, PlacementsExpiryTracker.ExpiryTrackerDelegate> treatments;
    private final Initialized.InitializationHandler<PlacementsExpiryTracker.ExpiryTrackerDelegate> initHandler;

    private Weblab.Treatment lastTreatment;

    private WeblabbedExpiryTrackerDelegate(final Builder builder) {
        weblabController = builder.weblabController;
        treatments = Collections.unmodifiableMap(builder.treatments);
        PlacementsExpiryTracker.ExpiryTrackerDelegate[] treatmentArray = new PlacementsExpiryTracker.ExpiryTrackerDelegate[treatments.size()];
        treatments.values().toArray(treatmentArray);
        // The handler is created over every registered delegate and marked initialized right away,
        // so isInitialized is true from construction on.
        initHandler = Initialized.InitializationHandler.create(this, treatmentArray);
        initHandler.setInitialized();
    }

    @Override
    public void clear() {
        // Every delegate is cleared, not just the active one, so none keeps stale items for a
        // later switch.
        for (PlacementsExpiryTracker.ExpiryTrackerDelegate delegate : treatments.values()) {
            delegate.clear();
        }
    }

    @Override
    public void add(final PlacementsExpiryTracker.ExpiryTrackerDelegate.ExpiryTrackingInfo info) {
        for (PlacementsExpiryTracker.ExpiryTrackerDelegate delegate : treatments.values()) {
            delegate.add(info);
        }
    }

    @Override
    public void remove(final PlacementsExpiryTracker.ExpiryTrackerDelegate.ExpiryTrackingInfo item) {
        for (PlacementsExpiryTracker.ExpiryTrackerDelegate delegate : treatments.values()) {
            delegate.remove(item);
        }
    }

    @Override
    public PlacementExpiry getNextExpiry(final long earliestTimeToConsider) {
        // The treatment is read on each call, so a change takes effect on the next expiry query.
        final Weblab.Treatment currentTreatment = weblabController.getTreatmentAndRecordTrigger(WEBLAB);
        if (lastTreatment == null) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Starting with treatment " + currentTreatment);
            }
        } else if (!lastTreatment.equals(currentTreatment)) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Switching from " + lastTreatment + " to " + currentTreatment);
            }
        }
        // lastTreatment is used only to log the start and any switch between treatments.
        lastTreatment = currentTreatment;
        PlacementsExpiryTracker.ExpiryTrackerDelegate delegate = treatments.get(currentTreatment);
        // A treatment with no delegate falls back to control; with control also missing, the query
        // fails with IllegalStateException instead of returning an expiry.
        if (delegate == null) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "No ExpiryTrackerDelegate registered for treatment + " + currentTreatment);
            }
            delegate = treatments.get(Weblab.Treatment.C);
            if (delegate == null) {
                throw new IllegalStateException("WeblabbedExpiryTrackerDelegate has a null control");
            }
        }
        return delegate.getNextExpiry(earliestTimeToConsider);
    }

    @Override
    public boolean isInitialized() {
        return initHandler.isInitialized();
    }

    @Override
    public void addInitializationListener(Initialized.InitializationListener<PlacementsExpiryTracker.ExpiryTrackerDelegate> initializationListener) {
        initHandler.addInitializationListener(initializationListener);
    }

    @Override
    public void removeInitializationListener(Initialized.InitializationListener<PlacementsExpiryTracker.ExpiryTrackerDelegate> initializationListener) {
        initHandler.removeInitializationListener(initializationListener);
    }


}
