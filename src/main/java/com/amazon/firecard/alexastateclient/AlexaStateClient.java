package com.amazon.firecard.alexastateclient;

/**
 * An {@link AlexaStateClient} provides access to the {@link AlexaState}.
 *
 */
public interface AlexaStateClient {
    /**
     * Returns the {@link AlexaState}.
     */
    AlexaState getAlexaState();
}
