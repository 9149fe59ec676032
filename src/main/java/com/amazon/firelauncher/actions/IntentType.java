package com.amazon.firelauncher.actions;

/***
 * Enumeration of all allowed Intent types
 */
public enum IntentType {
    /**
     * ACTIVITY, SERVICE and BROADCAST match the three ways intents are sent by actions in this
     * package.
     */
    ACTIVITY, SERVICE, BROADCAST, INVALID
}
