/*
 * Card filter that strips items of one content type from item-filterable cards and rejects any
 * card left empty; other non-null cards pass untouched.
 */
package com.amazon.firelauncher.channels.filters

import com.amazon.firelauncher.domain.filter.ItemFilterableCard
import com.amazon.firelauncher.templatedatasources.Filterable
import com.amazon.firelauncher.templatedatasources.LauncherCard

class ItemContentTypeFilter(val contentType: String) : Filterable.Filter<LauncherCard> {
    override fun shouldAllow(card: LauncherCard?): Boolean {
        // Mutates the passed card in place, so the removed items stay gone after the check; a null
        // card is always rejected.
        if (card == null) return false
        if (card !is ItemFilterableCard) return true

        // Strip items of this content type; drop the card if none are left
        val launcherCard = card as ItemFilterableCard
        launcherCard.filterItems("CONTENT_TYPE", contentType).forEach {
            launcherCard.removeItem(it)
        }
        return launcherCard.getItems().isNotEmpty()
    }

    /**
     * Equality and hash depend only on contentType, so two filters for the same type are
     * interchangeable.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        val that = other as ItemContentTypeFilter
        return contentType == that.contentType
    }

    override fun hashCode(): Int {
        return contentType.hashCode()
    }

    override fun toString(): String {
        return "ItemContentTypeFilter(contentType='$contentType')"
    }
}
