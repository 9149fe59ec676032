/*
 * Holds one target's settings and refresh state; only targetId must be given, so a bare target has
 * no display properties, empty filter lists, no refresh id, zero retries and targetUpdated false.
 */
package com.amazon.firelauncher.target.data.repository.entity

data class LauncherTargetData(
        val targetId: String,
        val displayProperties: Map<String,Any?>? = null,
        val tabFilterCategories:List<TabFilterCategory> = listOf(),
        val tabFilterCategoryRules:List<TabFilterCategoryRule> = listOf(),
        val refreshId: String? = null,
        val retryCount: Int = 0,
        val targetUpdated:Boolean = false
)
