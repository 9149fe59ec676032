/*
 * Lets a host hand out the RecyclerView for a target along with an index mapper; by default,
 * positions are translated through a FixedViewAdapter unwrapped from the view's adapter.
 */
package com.amazon.firelauncher.images

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.amazon.firecard.utility.Wrapper
import com.amazon.firelauncher.view.FixedViewAdapter

interface ImageMemoryManagedRecyclerViewHost {
    fun getImageMemoryManagedRecyclerView(target: String): RecyclerView?

    fun getIndexMapper(): ImageMemoryManagedIndexMapper {
        return DEFAULT_INDEX_MAPPER
    }

    companion object {
        val DEFAULT_INDEX_MAPPER: ImageMemoryManagedIndexMapper = object : ImageMemoryManagedIndexMapper {
            override fun mapPositionToIndex(view: View, viewPosition: Int): Int {
                if (view !is RecyclerView) {
                    return viewPosition
                }
                // Falls back to the raw position when the view is not a RecyclerView or the unwrap
                // yields null.
                val adapter = Wrapper.Unwrapper.unwrap(FixedViewAdapter::class.java, view.adapter)
                return adapter?.getAdapterIndex(viewPosition) ?: viewPosition
            }
        }
    }
}
