/*
 * Declares the suspending contract that refreshes the given RefreshObject locations for a consumer
 * context, reporting targets and cards, or an error message, through RefreshResult.
 */
package com.amazon.firelauncher.target.data.network

import com.amazon.firecard.utility.account.MapAccess
import com.amazon.firelauncher.consumercontextv2.ConsumerContext
import com.amazon.firelauncher.target.data.repository.entity.RefreshObject

/**
 * Interface describing a remote source of targets
 */
interface RemoteTargetSource {
    suspend fun refreshObjects(consumerContext: ConsumerContext, locationsRefreshing: List<RefreshObject>, source: String?, authToken: MapAccess.FutureAttribute<String>?) : RefreshResult
}
