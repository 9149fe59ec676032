/*
 * Forwards every WeblabController call unchanged to the controller given at construction, so a
 * subclass can override just the calls it wants to alter and inherit plain delegation for the
 * rest. Updates, weblab registration, treatment lookup and both listener kinds all reach the same
 * base instance. Listeners added through the wrapper are therefore stored and notified by the
 * base, not by the wrapper.
 */
package com.amazon.firelauncher.weblab;

import com.amazon.firecard.utility.Initialized;
import com.amazon.firecard.utility.weblab.Weblab;
import com.amazon.firecard.utility.weblab.WeblabController;
import com.amazon.weblab.mobile.model.MobileWeblabException;

import java.util.Collection;
import java.util.Objects;
import java.util.concurrent.TimeoutException;

/**
 * A pass-through wrapper of {@link WeblabController}. Implementing classes can selectively override methods to
 * decorate the underlying implementation with new behavior.
 */
abstract class WeblabControllerWrapper implements WeblabController {

    private final WeblabController base;

    WeblabControllerWrapper(final WeblabController delegate) {
        // Fails fast with NullPointerException on a null delegate, so no forwarding method needs
        // its own null check.
        this.base = Objects.requireNonNull(delegate);
    }

    @Override
    public void update() throws MobileWeblabException, InterruptedException, TimeoutException {
        // Exceptions from the base update propagate unchanged to the caller.
        base.update();
    }

    @Override
    public void addUpdateListener(final UpdateListener listener) {
        base.addUpdateListener(listener);
    }

    @Override
    public void removeUpdateListener(final UpdateListener listener) {
        base.removeUpdateListener(listener);
    }

    @Override
    public void setWeblabs(final String category, final Collection<Weblab> weblabs) {
        base.setWeblabs(category, weblabs);
    }

    @Override
    public Collection<Weblab> getWeblabs() {
        return base.getWeblabs();
    }

    @Override
    public Weblab.Treatment getTreatmentAndRecordTrigger(final Weblab weblab) {
        return base.getTreatmentAndRecordTrigger(weblab);
    }

    @Override
    public boolean isInitialized() {
        return base.isInitialized();
    }

    @Override
    public void addInitializationListener(final Initialized.InitializationListener<WeblabController> listener) {
        base.addInitializationListener(listener);
    }

    @Override
    public void removeInitializationListener(final Initialized.InitializationListener<WeblabController> listener) {
        base.removeInitializationListener(listener);
    }
}
