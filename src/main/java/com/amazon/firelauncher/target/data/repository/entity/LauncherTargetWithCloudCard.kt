/*
 * Pairs target data with cloud cards, plus error strings that default to an empty list.
 */
package com.amazon.firelauncher.target.data.repository.entity

data class LauncherTargetWithCloudCard(val targetData: LauncherTargetData,
                                       val cards: List<LauncherCloudCard>,
                                       val errors: List<String> = emptyList())
