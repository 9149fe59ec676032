package com.amazon.firelauncher.target.data.database.entity

/**
 * Use for updating refreshId for target
 */
data class DbTargetRefreshIdUpdate(
    val targetId: String,
    val refreshId: String?
)
