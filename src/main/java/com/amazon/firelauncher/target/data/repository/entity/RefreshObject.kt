/*
 * Describes a refresh of one target: either the whole target, or a single card keyed by CardKey,
 * each with its trigger.
 */
package com.amazon.firelauncher.target.data.repository.entity

import com.amazon.firelauncher.templatedatasources.CardKey

sealed interface RefreshObject {
    val targetId: String

    data class Target(override val targetId: String, val trigger: String) : RefreshObject
    data class Card(val cardKey: CardKey, override val targetId: String, val trigger: String) : RefreshObject
}
