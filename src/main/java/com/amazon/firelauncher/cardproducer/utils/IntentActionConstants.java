/*
 * Holds two string constants for intents; it cannot be instantiated.
 */
package com.amazon.firelauncher.cardproducer.utils;

public final class IntentActionConstants {
    private IntentActionConstants() {}

    public static final String ACTION = "action";
    public static final String SYNC = "com.amazon.intent.SYNC";
}
