/*
 * Input to RefreshTargetUseCase: consumer context, target ids, optional refresh id.
 */
package com.amazon.firelauncher.domain

import com.amazon.firelauncher.consumercontextv2.ConsumerContext

data class RefreshTargetUseCaseInput(
    val context: ConsumerContext,
    val targets: List<String>,
    val refreshId: String?
    )
