/*
 * Stands in as a weblab controller that never contacts a service: it answers control (C) for every
 * weblab, reports itself initialized from the start, and keeps only the last set of weblabs handed
 * to it. Update listeners are ignored and update does nothing.
 */
package com.amazon.firelauncher.weblab;

import com.amazon.firecard.utility.ArraySet;
import com.amazon.firecard.utility.Initialized;
import com.amazon.firecard.utility.weblab.Weblab;
import com.amazon.firecard.utility.weblab.WeblabController;
import com.amazon.weblab.mobile.model.MobileWeblabException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeoutException;

final class ControlOnlyWeblabController implements WeblabController {

    /**
     * Guarded by synchronizing on itself, so a getWeblabs copy never sees a half-finished
     * replacement.
     */
    private final ArraySet<Weblab> weblabs = new ArraySet<>();

    @Override
    public void setWeblabs(final String groupId, final Collection<Weblab> collection) {
        // The group id is ignored, so each call replaces every stored weblab with the new
        // collection rather than just one group's.
        synchronized (weblabs) {
            weblabs.clear();
            weblabs.addAll(collection);
        }
    }

    @Override
    public Collection<Weblab> getWeblabs() {
        synchronized (weblabs) {
            // Copies by index under the lock and returns a fresh list, so callers never hold a
            // view of the internal set.
            final List<Weblab> list = new ArrayList<>(weblabs.size());
            for (int i = 0; i < weblabs.size(); ++i) {
                list.add(weblabs.valueAt(i));
            }
            return list;
        }
    }

    @Override
    public Weblab.Treatment getTreatmentAndRecordTrigger(final Weblab weblab) {
        return Weblab.Treatment.C;
    }

    @Override
    public void addInitializationListener(final Initialized.InitializationListener<WeblabController> listener) {
        // The controller is initialized from construction, so the listener is called back right
        // away on the caller's thread instead of being stored.
        if (listener != null) {
            listener.onInitialized(this);
        }
    }

    @Override
    public void removeInitializationListener(final Initialized.InitializationListener<WeblabController> listener) {
        // no-op
    }

    @Override
    public void addUpdateListener(final WeblabController.UpdateListener listener) {
        // no-op
    }

    @Override
    public void removeUpdateListener(final WeblabController.UpdateListener listener) {
        // no-op
    }

    @Override
    public boolean isInitialized() {
        return true;
    }

    @Override
    public void update() throws MobileWeblabException, InterruptedException, TimeoutException {

    }
}
