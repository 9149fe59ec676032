/*
 * Lazily builds one shared FcsTargetSource from the fire card service client, the consumer API
 * client and PodiumSwitch, and returns that same instance on later calls.
 */
package com.amazon.firelauncher.target.data.network

import android.content.Context
import com.amazon.firecard.deviceclient.clients.ConsumerApiClient
import com.amazon.firecard.deviceclient.clients.DefaultFireCardServiceClient
import com.amazon.firelauncher.weblab.PodiumSwitch

/**
 * Provider for remote target sources
 */
class RemoteTargetSourceProvider {
    companion object {

        /**
         * Volatile so that a thread taking the lock-free fast path sees an instance fully
         * published by another thread.
         */
        @Volatile
        private var defaultFcsTargetSource: RemoteTargetSource? = null

        /**
         * Gets the default FcsTargetSource
         *
         * @param context Application context
         * @return default FcsTargetSource
         */
        @JvmStatic
        fun getRemoteTargetSource(context: Context): RemoteTargetSource {
            // Double-checked locking: the fast path returns the cached source, and the second
            // check inside the lock keeps two racing threads from building two sources.
            return defaultFcsTargetSource ?: synchronized(this) {
                // Normal Target Source
                defaultFcsTargetSource ?: FcsTargetSource(
                    DefaultFireCardServiceClient.getInstance(context),
                    ConsumerApiClient.getInstance(context.applicationContext),
                    PodiumSwitch.getInstance(context.applicationContext)
                ) .also { defaultFcsTargetSource = it }
            }
        }
    }
}
