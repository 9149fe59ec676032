package com.amazon.firelauncher.domain.filter.cardfilter

import com.amazon.firelauncher.templatedatasources.Filterable.Filter
import com.amazon.firelauncher.templatedatasources.LauncherCard

/**
 * A [Filter] of [LauncherCard] that will allow a card if the card has
 * - CONTENT_TYPE as a string: the value must be in allowedContentTypes
 * - CONTENT_TYPE as a array: all the values must be in allowedContentTypes
 * - NO CONTENT_TYPE: denied to filter out
 */
data class ContentTypeInclusiveFilter(
    private val allowedContentTypes: Set<String>
) : Filter<LauncherCard> {
    /**
     * A list passes only if every element is allowed, so an empty list passes; e.g. with
     * {"A","B"}, ["A"] passes and ["A","C"] fails.
     */
    override fun shouldAllow(item: LauncherCard): Boolean = item.getExtra("CONTENT_TYPE").run {
        when (this) {
            is String -> allowedContentTypes.contains(this)
            is List<*> -> all { allowedContentTypes.contains(it) }
            else -> false
        }
    }

    override fun toString(): String = Filter.Utils.toString(this, allowedContentTypes)
}
