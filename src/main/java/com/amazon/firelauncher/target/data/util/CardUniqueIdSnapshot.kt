/*
 * Reduces launcher card trees to nested ids, so two hierarchies can be compared by structure
 * alone. Each constructor turns one card kind into an id plus child snapshots, recursing through
 * map(::CardUniqueIdSnapshot). equals and hashCode look only at the id and the ordered children.
 */
package com.amazon.firelauncher.target.data.util

import com.amazon.firelauncher.templatedatasources.AggregateLauncherCard
import com.amazon.firelauncher.templatedatasources.AggregateLauncherCardCopy
import com.amazon.firelauncher.templatedatasources.LauncherCard

/**
 * Immutable snapshot of a recursive (nested) card list.
 */
class CardUniqueIdSnapshot(
    private val id: String,
    private val children: List<CardUniqueIdSnapshot>,
) {

    constructor(card: AggregateLauncherCard) : this(
        card.getUniqueId(),
        card.items.map(::CardUniqueIdSnapshot),
    )

    /**
     * Aggregate cards recurse over their items and copies over their stored child snapshots. Any
     * other card becomes a leaf with no children.
     */
    constructor(card: LauncherCard) : this(
        card.getUniqueId(),
        when (card) {
            is AggregateLauncherCard -> card.items.map(::CardUniqueIdSnapshot)
            is AggregateLauncherCardCopy -> card.childCardSnapshots.map(::CardUniqueIdSnapshot)
            else -> emptyList()
        },
    )

    constructor(card: AggregateLauncherCardCopy.LauncherCardSnapshot) : this(
        "${card.producerId}\u0000${card.cardId}",
        card.childCardSnapshots.map(::CardUniqueIdSnapshot),
    )

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as CardUniqueIdSnapshot
        if (id != other.id) return false
        // List equality is recursive and order-sensitive, so the same children in another order
        // are unequal.
        return children == other.children
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + children.hashCode()
        return result
    }
}
