/*
 * Builds a Target for a given target id whose caching policy carries the given ttl, which defaults
 * to 0 when left out. Each call is stateless and builds a fresh CachingPolicy and Target.
 */
package com.amazon.firelauncher.domain.error

import com.amazon.firecard.consumerapi.model.v2.CachingPolicy
import com.amazon.firecard.consumerapi.model.v2.Target

/**
 * Generates a [Target] based on a given target id and ttl
 */
class RefreshFailureTarget {
    companion object {
        fun getTarget(
                targetId: String,
                ttl: Long = 0
        ): Target {
            val cachingPolicy = CachingPolicy.builder()
                    .ttl(ttl)
                    .build()

            return Target.builder()
                    .cachingPolicy(cachingPolicy)
                    .targetId(targetId)
                    .build()
        }
    }
}
