/*
 * Forwards every storage, lookup and listener call of WeblabOverrideCache to a wrapped cache.
 * tearDown and updateEnabled stay abstract, so each subclass must decide them itself rather than
 * inherit the delegate's. Listeners are kept by the delegate, so getListeners reports the
 * delegate's set.
 */
package com.amazon.firelauncher.weblab.debug;

import com.amazon.firecard.utility.weblab.Weblab;

import java.util.Set;

/**
 * This a pass-through implementation of {@link WeblabOverrideCache} which will redirect all method calls to a delegate
 * implementation. Subclasses can override the methods necessary to implement customized behaviors.
 */
abstract class DecoratedWeblabOverrideCache implements WeblabOverrideCache {

    private final WeblabOverrideCache base;

    DecoratedWeblabOverrideCache(final WeblabOverrideCache delegate) {
        // The delegate is not null-checked; a null delegate fails only on the first forwarded
        // call.
        this.base = delegate;
    }

    @Override
    public void setWeblabTreatment(final Weblab weblab, final String treatmentName) {
        base.setWeblabTreatment(weblab, treatmentName);
    }

    @Override
    public void setWeblabTreatment(final String weblabName, final String treatmentName) {
        base.setWeblabTreatment(weblabName, treatmentName);
    }

    @Override
    public Weblab.Treatment getWeblabTreatment(final Weblab weblab) {
        return base.getWeblabTreatment(weblab);
    }

    @Override
    public Weblab.Treatment getWeblabTreatment(final String weblabName) {
        return base.getWeblabTreatment(weblabName);
    }

    @Override
    public String getWeblabTreatmentName(final Weblab weblab) {
        return base.getWeblabTreatmentName(weblab);
    }

    @Override
    public void addChangeListener(final ChangeListener listener) {
        base.addChangeListener(listener);
    }

    @Override
    public void removeChangeListener(final ChangeListener listener) {
        base.removeChangeListener(listener);
    }

    @Override
    public Set<ChangeListener> getListeners() {
        return base.getListeners();
    }

    @Override
    public abstract void tearDown();

    @Override
    public abstract boolean updateEnabled();
}
