package com.amazon.firelauncher.target.data.database.entity

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import com.amazon.firecard.template.Template

// This is a target card returned from the cloud. It has a target id, card id,
// producer id, rank and template data.
@Entity(
    tableName = "cards",
    primaryKeys = ["cardId", "producerId", "targetId"],
    foreignKeys = [ForeignKey(
        entity = DbTarget::class,
        parentColumns = ["targetId"],
        childColumns = ["targetId"],
        onDelete = ForeignKey.CASCADE
    )],
    indices = [Index("targetId")]
)
data class DbCloudCard(
    val cardId: String,
    val producerId: String,
    val targetId: String,
    val rank: Long,
    val cardType: String,
    val extras: Map<String, String>?,
    val templates: List<Template>?,
    val presentationVersion: Int?,
    val expiry: Long?,
    val invalidationContext: Map<String, String>?,
    val onDeviceCardId: String?,
    val onDeviceProducerId: String?,
    val requiredConnectionStatus: String,
    val flags: Int
)
