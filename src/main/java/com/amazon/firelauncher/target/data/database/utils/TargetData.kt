package com.amazon.firelauncher.target.data.database.utils

import com.amazon.firecard.consumerapi.model.v2.FilterCategory
import com.amazon.firecard.consumerapi.model.v2.FilterCategoryRule

/**
 * Contains target meta data(display properties etc) stored in DB. The target data includes
 * all fields related to a target except for the cards.
 */
data class TargetData(
    val targetId: String,
    val displayProperties: Map<String, Any?>?,
    val refreshId: String? = null,
    val retryCount: Int = 0,
    val filterCategories: List<FilterCategory>? = null,
    val filterCategoryRules: List<FilterCategoryRule>? = null)
