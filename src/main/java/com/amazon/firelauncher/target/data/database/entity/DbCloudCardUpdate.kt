package com.amazon.firelauncher.target.data.database.entity

import com.amazon.firecard.template.Template

/**
 * Card update associated with a particular Target.
 */
data class DbCloudCardUpdate(
    val cardId: String,
    val producerId: String,
    val targetId: String,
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
