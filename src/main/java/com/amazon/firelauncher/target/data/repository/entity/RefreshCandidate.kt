/*
 * A refresh candidate is either a whole target or one card within a target, and both expose a
 * nullable expiry and invalidation context through the shared interface.
 */
package com.amazon.firelauncher.target.data.repository.entity

interface RefreshCandidate {
    val expiry: Long?
    val invalidationContext: Map<String, String>?
    data class Target(
        val targetId: String,
        override val expiry: Long?,
        override val invalidationContext: Map<String, String>?,
        val retryCount: Int = 0
    ) : RefreshCandidate

    /**
     * A card is keyed by its card id, producer id and owning target id, and unlike Target it has
     * no retry count.
     */
    data class Card(
        val cardId: String,
        val producerId: String,
        val targetId: String,
        override val expiry: Long?,
        override val invalidationContext: Map<String, String>?
    ) : RefreshCandidate
}
