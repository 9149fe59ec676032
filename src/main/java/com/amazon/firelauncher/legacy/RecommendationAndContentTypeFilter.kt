package com.amazon.firelauncher.legacy

import com.amazon.firelauncher.channels.filters.CompositeAndFilter
import com.amazon.firelauncher.channels.filters.ContentTypeCardFilter
import com.amazon.firelauncher.channels.filters.RecommendationCardFilter
import com.amazon.firelauncher.templatedatasources.Filterable
import com.amazon.firelauncher.templatedatasources.LauncherCard

/**
 * Recommendation and Content Type Filter.
 * This combines a [ContentTypeCardFilter] and [RecommendationCardFilter]
 * using [CompositeAndFilter].
 *
 * @param contentType - the supported content type id.
 */
data class RecommendationAndContentTypeFilter(
    val contentType: String
) : CompositeAndFilter<LauncherCard>(
    ContentTypeCardFilter(contentType),
    RecommendationCardFilter()
) {
    /**
     * The name is computed once at construction from contentType and replaces the generated data
     * class toString. Equality still comes from contentType.
     */
    private val name = Filterable.Filter.Utils.toString(this, contentType)

    override fun toString(): String = name
}
