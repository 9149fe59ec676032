package com.amazon.firecard.alexastateclient;

/**
 * Changes Alexa-related settings. Each call may return before the value is stored, so state read
 * immediately afterwards can still show the previous value.
 */
public interface AlexaUsabilityActions {
    /**
     * Enable or disable Alexa.
     *
     * @param shouldEnableAlexa true if Alexa should be fully enabled.
     */
    void setAlexaEnabled(boolean shouldEnableAlexa);

    /**
     * Enable or disable wake word on this device.
     *
     * @param shouldEnableWakeWord true if wake word should be enabled.
     */
    void setWakeWordEnabled(boolean shouldEnableWakeWord);

    /**
     * Set whether or not the user has performed an Alexa action.
     *
     * @param userActionPerformed true if the user has performed an Alexa action.
     */
    void setUserActionPerformed(boolean userActionPerformed);

    /**
     * Set whether Alexa is enabled on Lock Screen.
     *
     * @param isAlexaLockScreenEnabled is enabled on Lock Screen.
     */
    void setAlexaLockScreenEnabled(boolean isAlexaLockScreenEnabled);
}
