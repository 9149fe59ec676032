package com.amazon.firelauncher.reccardproducer.job;

import android.content.Context;

import com.amazon.firelauncher.reccardproducer.utils.NetworkUtils;

/**
 * Reports whether the device has a network connection.
 */
interface NetworkConnection {
    /**
     * @return True if the device currently has a network connection
     */
    boolean isConnected();

    /**
     * Default implementation of {@link NetworkConnection} which uses {@link NetworkUtils} to get the
     * network state.
     */
    final class Default implements NetworkConnection {
        private final Context context;

        /**
         * @param context Used for network utilities
         */
        Default(final Context context) {
            this.context = context;
        }

        @Override
        public boolean isConnected() {
            // Any other value, including null, counts as connected.
            return !"NO_NETWORK".equals(NetworkUtils.getNetworkType(context));
        }
    }
}
