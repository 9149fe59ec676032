/*
 * Lazily builds the single DefaultTargetRepository, combining the shared search card repository,
 * local and remote target sources, a TCP target source and a device card source. The context,
 * network state, metric reporter and device card sources passed to getDefaultTargetRepository
 * reach the repository only on the call that builds it. Once the instance exists, callers get it
 * back unchanged. One item-suppression card processor flow is shared between the combined device
 * card source and the repository.
 */
package com.amazon.firelauncher.target.data.repository

import android.content.Context
import com.amazon.firelauncher.LauncherState
import com.amazon.firelauncher.network.NetworkState
import com.amazon.firelauncher.target.data.network.RemoteTargetSourceProvider
import com.amazon.firelauncher.target.data.network.TcpTargetSource
import com.amazon.firelauncher.target.data.repository.fyl.CombinedDeviceCardSource
import com.amazon.firelauncher.templatedatasources.DataSource
import com.amazon.firelauncher.templatedatasources.LauncherCard
import com.amazon.firemetrics.MetricReporter

/**
 * Holder of the default TargetRepository
 */
class DefaultTargetRepositoryHolder private constructor() {

    companion object {
        /**
         * Volatile lets the unlocked first read see a repository published by another thread.
         */
        @Volatile
        private var defaultTargetRepository: DefaultTargetRepository? = null

        /**
         * Get a single instance of DefaultTargetRepository
         */
        @JvmStatic
        fun getDefaultTargetRepository(context: Context,
                                       networkState: NetworkState,
                                       metricReporter: MetricReporter,
                                       deviceCardSources: Map<String, DataSource<LauncherCard>>): DefaultTargetRepository {

            return defaultTargetRepository
                ?: synchronized(this) {
                    // The processor provider and its flow are created under the lock before the
                    // null check, and that same flow object is handed to both
                    // CombinedDeviceCardSource and the repository below.
                    val reEssCardProcessorProvider =
                        DaliItemSuppressionCardProcessorProvider(metricReporter)
                    val reEssCardProcessor =
                        reEssCardProcessorProvider.flow()

                    // Second check under the lock: a caller that waited while another thread built
                    // the repository returns that instance instead of building another.
                    defaultTargetRepository ?: run {
                        DefaultTargetRepository(context,
                                LauncherState.getDefaultSearchCardRepository(),
                                LocalTargetSourceProvider.getLocalTargetSource(context),
                                CombinedDeviceCardSource(context, networkState, deviceCardSources, metricReporter, LauncherState.getLibraryState().fylLibraryDataSource, reEssCardProcessor),
                                RemoteTargetSourceProvider.getRemoteTargetSource(context),
                                TcpTargetSource.getInstance(context),
                                metricReporter,
                                reEssCardProcessor
                        ).also { defaultTargetRepository = it }
                    }
                }
        }

    }
}
