/*
 * Contract for refreshing a target's resources. It returns true when an update was made.
 */
package com.amazon.firelauncher.target.data.repository.fyl

import android.content.Context

interface ResourceUpdater {
    fun updateResources(targetId: String, context: Context): Boolean
}
