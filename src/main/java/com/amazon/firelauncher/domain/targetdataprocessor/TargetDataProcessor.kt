package com.amazon.firelauncher.domain.targetdataprocessor

import com.amazon.firelauncher.consumercontextv2.ConsumerContext
import com.amazon.firelauncher.target.data.repository.entity.LauncherTargetData

/**
 * Input and output share one type, so processors can be applied one after another.
 */
interface TargetDataProcessor {
    /**
     * transform the target so that it is suitable for display
     */
    fun processTargetData(consumerContext: ConsumerContext, targetData: LauncherTargetData): LauncherTargetData
}
