package com.amazon.firelauncher.weblab.debug;

import com.amazon.firecard.utility.weblab.Weblab;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Storage for weblab treatment overrides.
 */
public interface WeblabOverrideCache {

    /**
     * Sets the treatment for a provided weblab. If the provided treatment is null, any previously stored treatment
     * for the weblab will be removed.
     * <p/>
     * @param weblab the weblab to set treatment for
     * @param treatmentName the raw treatment name
     */
    void setWeblabTreatment(final Weblab weblab, final String treatmentName);

    /**
     * Sets the treatment for a provided weblab. If the provided treatment is null, any previously stored treatment
     * for the weblab will be removed.
     * <p/>
     * @param weblabName the weblab to set treatment for
     * @param treatmentName treatment name for weblab
     */
    void setWeblabTreatment(final String weblabName, final String treatmentName);

    /**
     * @return the treatment for a given weblab from the cache. If a cache miss occurs, null will be returned.
     */
    Weblab.Treatment getWeblabTreatment(final Weblab weblab);

    /**
     * @return the treatment for a given weblab from the cache. If a cache miss occurs, null will be returned.
     */
    Weblab.Treatment getWeblabTreatment(final String weblabName);

    /**
     * @return the name of the treatment for a given weblab. If a cache miss occurs, null will be returned.
     */
    String getWeblabTreatmentName(final Weblab weblab);

    /**
     * Adds a listener
     * <p/>
     * @param listener listener
     */
    void addChangeListener(final ChangeListener listener);

    /**
     * Removes a listener
     * <p/>
     * @param listener listener
     */
    void removeChangeListener(final ChangeListener listener);

    /**
     * @return All added change listeners
     */
    Set<ChangeListener> getListeners();

    /**
     * Listener for treatment updates.
     */
    interface ChangeListener {

        /**
         * Sent when treatment has been updated.
         */
        void onChanged();
    }

    /**
     * Perform any necessary tear down routines to be performed when this weblab cache stops being used.
     */
    void tearDown();

    /**
     * Whether or not updates to weblab treatments should be enabled. This is to be used by callers to determine whether
     * weblab updates should be applied.
     */
    boolean updateEnabled();

    /**
     * A cache which holds no overrides; it only keeps track of its listeners.
     */
    public static final WeblabOverrideCache NO_OP = new WeblabOverrideCache() {

        // Listeners are kept even though they are never fired. This lets
        // WeblabOverrideCacheProvider move them onto a real cache later.
        private final Set<ChangeListener> listeners = new CopyOnWriteArraySet<ChangeListener>();

        @Override
        public void addChangeListener(final ChangeListener listener) {
            listeners.add(listener);
        }

        @Override
        public void removeChangeListener(final ChangeListener listener) {
            listeners.remove(listener);
        }

        @Override
        public Set<ChangeListener> getListeners() {
            // Unlike PrefsWeblabOverrideCache, the copy is unmodifiable, so adding to the returned
            // set throws UnsupportedOperationException. Removing listeners from this cache while
            // iterating it is still fine.
            return Collections.unmodifiableSet(new HashSet<ChangeListener>(listeners));
        }

        // Every read is a miss, so callers always fall through to the non-overridden treatment.
        @Override
        public Weblab.Treatment getWeblabTreatment(final Weblab weblab) {
            return null;
        }

        @Override
        public Weblab.Treatment getWeblabTreatment(final String weblabName) {
            return null;
        }

        @Override
        public String getWeblabTreatmentName(final Weblab weblab) {
            return null;
        }

        // Writes are dropped and no listener is notified, so nothing set here can be read back.
        @Override
        public void setWeblabTreatment(final Weblab weblab, final String treatmentName) {
        }

        @Override
        public void setWeblabTreatment(final String weblabName, final String treatmentName) {
        }

        @Override
        public void tearDown() {
        }

        @Override
        public boolean updateEnabled() {
            // True even though this cache holds no overrides, so updates are never blocked by it.
            return true;
        }
    };
}
