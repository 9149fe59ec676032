package com.amazon.firelauncher.target.data.network

import com.amazon.firecard.consumerapi.model.v2.CloudCard
import com.amazon.firecard.consumerapi.model.v2.Target

/**
 * Wrapper class to be passed around by RemoteTargetSource
 */
sealed interface RefreshResult {
    /**
     * Successful refresh
     */
    data class Succeed(val targets: List<Target>,
                       val cards: List<CloudCard>) : RefreshResult

    /**
     * Failed refresh
     */
    data class Failure(val error: String) : RefreshResult
}
