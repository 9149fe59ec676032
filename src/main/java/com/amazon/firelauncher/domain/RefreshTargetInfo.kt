/*
 * Records one refresh target's ID, skip status and card count, -1 by default.
 */
package com.amazon.firelauncher.domain

data class RefreshTargetInfo(
    val targetId: String,
    val skipped: Boolean = false,
    val refreshCardCount: Int = -1
)
