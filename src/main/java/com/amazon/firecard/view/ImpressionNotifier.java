package com.amazon.firecard.view;

/**
 * An interface for exposing an impression listener to adapters.
 */
public interface ImpressionNotifier {

    /**
     * Get the current impression index.
     * @return the impression index.
     */
    int getImpressionIndex();

    /**
     * Set the listener to be notified when an impression updates.
     * @param listener the listener to be notified.
     */
    void setImpressionListener(Listener listener);

    /**
     * Notified when an impression updates.
     */
    interface Listener {
        /**
         * Called when the impression index is updated.
         * @param impressionValue the new impression index.
         */
        void onImpressed(int impressionValue);
    }
}
