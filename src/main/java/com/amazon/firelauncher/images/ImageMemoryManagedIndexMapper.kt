/*
 * Maps a view's child position to an index for image memory management; NULL_INDEX_MAPPER returns
 * the position unchanged for views needing no translation.
 */
package com.amazon.firelauncher.images

import android.view.View

interface ImageMemoryManagedIndexMapper {
    fun mapPositionToIndex(view: View, viewPosition: Int): Int

    companion object {
        @JvmField
        val NULL_INDEX_MAPPER: ImageMemoryManagedIndexMapper = object : ImageMemoryManagedIndexMapper {
            override fun mapPositionToIndex(view: View, viewPosition: Int): Int {
                return viewPosition
            }
        }
    }
}
