/*
 * Lazily creates one shared DefaultSearchCardRepository, wiring it with an FCS remote source, a
 * local source that reports metrics, and a TCP source. Callers use getDefaultRepository; the
 * private constructor keeps the holder itself from being instantiated.
 */
package com.amazon.firelauncher.target.data.repository

import android.content.Context
import com.amazon.firecard.deviceclient.clients.ConsumerApiClient
import com.amazon.firecard.deviceclient.clients.DefaultFireCardServiceClient
import com.amazon.firelauncher.target.data.database.DefaultLocalSearchCardSource
import com.amazon.firelauncher.target.data.network.FcsSearchCardSource
import com.amazon.firelauncher.target.data.network.TcpSearchCardSource
import com.amazon.firelauncher.weblab.PodiumSwitch
import com.amazon.firemetrics.MetricReporterProvider

/**
 * Default Search Repository Holder
 */
class DefaultSearchCardRepositoryHolder private constructor() {

    companion object {
        /**
         * Volatile makes a repository published by one thread visible to the unlocked read in
         * getDefaultRepository.
         */
        @Volatile
        private var repo: DefaultSearchCardRepository? = null

        @JvmStatic
        fun getDefaultRepository(context: Context): DefaultSearchCardRepository {
            // Double-checked: the first read skips the lock once the repository is built, and the
            // second check under the lock stops two racing callers from each building one.
            return repo
                ?: synchronized(this) {
                    /** Instantiates data Sources */
                    repo ?: run {
                        // Only the consumer API client, podium switch and metric reporter are
                        // given the application context; the FCS client and TCP source receive the
                        // caller's context as passed.
                        val fcsSearchCardSource = FcsSearchCardSource(DefaultFireCardServiceClient.getInstance(context),
                                ConsumerApiClient.getInstance(context.applicationContext),
                                PodiumSwitch.getInstance(context.applicationContext))
                        val localSearchCardSource = DefaultLocalSearchCardSource(MetricReporterProvider.getMetricReporter(context.applicationContext))
                        val tcpSearchCardSource = TcpSearchCardSource.getInstance(context)
                        DefaultSearchCardRepository(fcsSearchCardSource, localSearchCardSource, tcpSearchCardSource).also { repo = it }
                    }
                }
        }
    }
}
