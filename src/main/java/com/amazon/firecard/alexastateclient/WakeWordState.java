package com.amazon.firecard.alexastateclient;

/**
 * Adds the wake word text to the basic feature state. Text changes are reported through their own
 * callback.
 */
public interface WakeWordState extends AlexaFeature<WakeWordState, WakeWordState.WakeWordStateChangeListener> {

    /**
     * Supported when Screenlit is not, and you have a DSP.
     *
     * @return true if the system is capable of processing wake word with the screen locked.
     */
    boolean supportedWhenScreenOff();

    /**
     * @return the wake word text associated with this wake word state.
     */
    String getWakeWordText();


    /**
     * Be notified of changes to the Alexa availability values that this feature is interested in.
     */
    interface WakeWordStateChangeListener extends AlexaFeature.OnChangeListener<WakeWordState> {
        /**
         * Called after the wake word is re-read on a provider sync signal. The text may be
         * unchanged.
         */
        void onWakeWordTextChange(WakeWordState wakeWordState);
    }
}
