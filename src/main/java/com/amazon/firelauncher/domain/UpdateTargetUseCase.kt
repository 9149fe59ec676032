/*
 * Writes a new numeric value for one target through the repository, logging it at debug level
 * first. The call suspends until the repository update returns.
 */
package com.amazon.firelauncher.domain

import android.util.Log
import com.amazon.firecard.utility.FireLog
import com.amazon.firelauncher.target.data.database.entity.DbTargetUpdate
import com.amazon.firelauncher.target.data.repository.TargetRepository

class UpdateTargetUseCase(
    private val repo: TargetRepository,
) {
    companion object {
        private val TAG: String = FireLog.getTag(UpdateTargetUseCase::class.java)
    }

    suspend operator fun invoke(targetId: String, value: Long) {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) { FireLog.d(TAG, "UpdateTargetUseCase setting $value for target $targetId") }
        repo.updateTarget(DbTargetUpdate(targetId, value))
    }
}
