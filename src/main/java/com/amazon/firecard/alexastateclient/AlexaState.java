package com.amazon.firecard.alexastateclient;

import android.content.Context;

/**
 * An {@link AlexaState} is a collection of {@link AlexaFeature} instances which report on
 * the status of Alexa related concepts.
 *
 */
public interface AlexaState extends AlexaFeature<AlexaState, AlexaState.AlexaStateChangeListener> {
    /**
     * Returns an object that writes the Alexa-related secure settings. The writes happen
     * asynchronously, so getters called right afterwards may still report the old values.
     */
    AlexaUsabilityActions getUsabilityActions(Context context);

    /**
     * Be notified of changes to the Alexa availability values that this feature is interested in.
     */
    interface AlexaStateChangeListener extends AlexaFeature.OnChangeListener<AlexaState> { }

    /**
     * Get WakeWord available on this device.
     *
     * @return the wake word state.
     */
    WakeWordState getWakeWord();

    /**
     * Check whether the user performs any Alexa action.
     *
     * @return true if the user performs any Alexa action.
     */
    boolean userActionPerformed();

    /**
     * Checks if device locale is supported.
     *
     * @param context of where this call is made.
     * @return true if device locale is supported.
     */
    boolean isDeviceLocaleSupported(Context context);
}
