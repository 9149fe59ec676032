package com.amazon.firelauncher.target.data.database

import androidx.room.Entity
import androidx.room.Index
import com.amazon.firecard.template.Template

/**
 * A search card returned from the cloud for a target and one filter selection. The selection is
 * stored as text, so the same card found under two selections is two rows.
 */
@Entity(
    tableName = "search_cards",
    primaryKeys = ["targetId", "filterSelections", "cardId", "producerId"],
    indices = [Index("targetId")]
)
data class DbSearchCard(
    val targetId: String,
    val filterSelections: String,
    val cardId: String,
    val producerId: String,
    val rank: Long,
    val cardType: String,
    val templates: List<Template>?,
    val expiry: Long?,
    val invalidationContext: Map<String, String>?
)
