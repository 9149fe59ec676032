package com.amazon.firelauncher.target.data.database.entity

/**
 * Use for updating targets
 */
data class DbTargetUpdate(
    val targetId: String,
    val expiry: Long?
)
