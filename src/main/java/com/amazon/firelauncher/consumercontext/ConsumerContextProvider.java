package com.amazon.firelauncher.consumercontext;

import java.util.Map;

/**
 * Provides device context attributes.
 */
public interface ConsumerContextProvider {
    /**
     * Returns the consumer context.
     */
    Map<String, String> getConsumerContext();

    String getAttribute(String attributeName);

    /**
     * Adds {@code listener} to the list of context change listeners.
     */
    void registerListener(ConsumerContextChangeListener listener);

    /**
     * Removes {@code listener} from the list of context change listeners.
     */
    void unregisterListener(ConsumerContextChangeListener listener);

    /**
     * Receives the whole context map along with changedKey, the single attribute key behind this
     * callback.
     */
    interface ConsumerContextChangeListener {
        /**
         * Called when a property of the consumer context changes.
         */
        void onConsumerContextChange(Map<String, String> consumerContext, String changedKey);
    }
}
