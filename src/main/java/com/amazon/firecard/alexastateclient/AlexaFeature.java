package com.amazon.firecard.alexastateclient;

import android.content.Context;

/**
 * A {@link AlexaFeature} provides lifecycle management and information about an
 * Alexa-related feature that this library reports information about. Specifically,
 * if the feature is supported at all and if it's usable by the user.
 *
 * @param <F> The concrete {@link AlexaFeature}.
 * @param <L> The concrete {@link AlexaFeature.OnChangeListener} and subtype.
 */
public interface AlexaFeature<F extends AlexaFeature, L extends AlexaFeature.OnChangeListener> {
    /**
     * Initialize this feature, registering the provided {@link Context} for use later.
     *
     * @param context Mainly used to retrieve an {@link android.content.ContentResolver} later.
     */
    void initialize(Context context);

    /**
     * Perform cleanup, unregister anything that needs unregistering so may be GC'd.
     */
    void tearDown();

    /**
     * Register a {@link OnChangeListener} to be notified when the feature's state changes.
     *
     * @param listener the {@link OnChangeListener} to be registered.
     */
    void addListener(L listener);

    /**
     * Unregister a {@link OnChangeListener} to be notified when the feature's state changes.
     *
     * @param listener the {@link OnChangeListener} to be unregistered.
     */
    void removeListener(L listener);

    /**
     * Convenience function, returning true if {@link #isSupported} and {@link #isEnabled} are.
     *
     * @return true if {@link #isSupported} and {@link #isEnabled} are.
     */
    boolean isUsable();

    /**
     * Is this feature enabled?
     *
     * @return true if this feature is enabled.
     */
    boolean isEnabled();

    /**
     * Is this feature supported on the device?
     * @return true if this feature is supported on the device.
     */
    boolean isSupported();

    /**
     * In addition to any state changes triggered by actions on this device, these can occur due
     * to other actions. Listeners can be registered to be called back on these events.
     */
    interface OnChangeListener<F> {
        /**
         * Called back when the {@link F} transitions to or from a usable state.
         *
         * @param feature A reference to self.
         */
        void onUsabilityChange(F feature);
    }

    /**
     * Log the state of this feature.
     */
    void logState();
}
