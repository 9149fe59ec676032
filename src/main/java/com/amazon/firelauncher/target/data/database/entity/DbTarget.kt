package com.amazon.firelauncher.target.data.database.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.amazon.firecard.consumerapi.model.v2.FilterCategory
import com.amazon.firecard.consumerapi.model.v2.FilterCategoryRule

/**
 * DbTarget is a target model stored in the database.
 *
 * @param targetId Target identifier.
 * @param expiry Target expiry time.
 * @param invalidationContext Invalidation Context
 * @param displayProperties Display info for the Target
 * @param filterCategories The FilterCategories that apply to this Target
 * @param filterCategoryRules The rules by which FilterCategories should resolve
 * @param refreshId Refresh Id
 * @param retryCount Retry count
 */
@Entity(tableName = "targets")
data class DbTarget(
    @PrimaryKey val targetId: String,
    val expiry: Long?,
    val invalidationContext: Map<String, String>?,
    val displayProperties: Map<String, Any>?,
    val filterCategories: List<FilterCategory>? = null,
    val filterCategoryRules: List<FilterCategoryRule>? = null,
    val refreshId: String? = null,
    val retryCount: Int = 0
)
