/*
 * Models a target lookup's outcome: either no target for the given id, or a target that may carry
 * an error reason.
 */
package com.amazon.firelauncher.target.data.repository

import com.amazon.firelauncher.domain.error.ErrorReason
import com.amazon.firelauncher.target.data.repository.entity.LauncherTarget

sealed interface GetTargetResult {

    data class None(val targetId: String) : GetTargetResult

    data class Result(
        val launcherTarget: LauncherTarget,
        val errorReason: ErrorReason? = null,
    ) : GetTargetResult
}
