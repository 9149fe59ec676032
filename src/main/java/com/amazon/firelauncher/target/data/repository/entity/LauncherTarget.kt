/*
 * Pairs one target's data with its list of launcher cards.
 */
package com.amazon.firelauncher.target.data.repository.entity

import com.amazon.firelauncher.templatedatasources.LauncherCard

data class LauncherTarget(val targetData: LauncherTargetData, val cards: List<LauncherCard>)
