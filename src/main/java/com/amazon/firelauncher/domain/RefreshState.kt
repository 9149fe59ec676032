/*
 * Models a refresh's stages: start, targets triggered or skipped, and completion with success and
 * per-target results.
 */
package com.amazon.firelauncher.domain

sealed interface RefreshState {
    object Started : RefreshState

    data class Triggered(val refreshTargetInfo: Set<RefreshTargetInfo>) : RefreshState

    data class Skipped(val message: String, val skippedTargets: Set<String>) : RefreshState

    data class Complete(val refreshSuccess: Boolean, val refreshTargetInfo: Set<RefreshTargetInfo>) : RefreshState
}
