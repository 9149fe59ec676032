package com.amazon.firelauncher.ui

import com.amazon.firelauncher.target.data.repository.entity.TabFilterCategory
import com.amazon.firelauncher.target.data.repository.entity.TabFilterCategoryRule
import com.amazon.firelauncher.templatedatasources.LauncherCard

/**
 * Card data container for a tab target.
 *
 * @property cards List of [LauncherCard] instances to display
 * @property displayProperties General display properties for the tab
 * @property tabFilterCategories List of [TabFilterCategory] representing the tab filter categories.
 * @property tabFilterCategoryRules List of [TabFilterCategoryRule] representing the tab filter
 *   category rules.
 * @property refreshId Optional unique identifier for tracking this refresh state.
 */
data class TabTargetData(
    val cards: List<LauncherCard>,
    val displayProperties: Map<String, Any?>?,
    val tabFilterCategories: List<TabFilterCategory> = emptyList(),
    val tabFilterCategoryRules: List<TabFilterCategoryRule> = emptyList(),
    val refreshId: String? = null
)
