package com.amazon.alexa.utils;

public final class TabletAlexaStateHelper {
    /**
     * Verifies if Alexa is available for the equipment in a state.
     *
     * @param state equipment state to be checked.
     * @return result of the check.
     */
    public static boolean isAlexaAvailable(int state) {
        // True only for 0 and 1. Negative states stay negative after the shift, so they are never
        // available.
        return (state >> 1) == 0;
    }

    /**
     * Verifies if Alexa for the equipment state is disabled.
     *
     * @param state equipment state to be checked.
     * @return result of the check.
     */
    public static boolean isAlexaDisabled(int state) {
        // Only bit 0 is read, so 3 counts as disabled and 2 does not.
        return (state & 0x1) == 1;
    }
}
