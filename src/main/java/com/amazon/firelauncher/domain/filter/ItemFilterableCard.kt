package com.amazon.firelauncher.domain.filter

import com.amazon.firecard.template.Item

/**
 * Interface that captures the filtering of items for cards which support filtering from different datasources
 * one after another. These cards maintain only the subset of item representing the same datasource.
 * We need specifically item based filtering for these cards as other object of (tos, test, pfm)
 * goes through the filtering mechanism of launcher [CompositeFilter] over multiple layers.
 */
interface ItemFilterableCard {

    /**
     * @return List of items of the same data source.
     */
    fun getItems(): List<Item>

    /**
     * @return Success - when item has been successfully removed from any carousel.
     *         Failure - when carousel wasn't found.
     */
    fun removeItem(item: Item): Boolean

    /**
     * @return filtered items of the same datasources excluding the one we want to remove with the filter.
     */
    fun filterItems(key: String, value: String): List<Item>
}
