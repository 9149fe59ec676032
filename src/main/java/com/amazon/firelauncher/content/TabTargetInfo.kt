/*
 * Specializes the slot-to-target mapping for a tab layout: it builds the parent's map from two
 * fixed slots, feature rotator and tab content, and rebuilds itself in the map-then-string order
 * the parent writes to a parcel.
 */
package com.amazon.firelauncher.content

import android.os.Parcel
import android.os.Parcelable

data class TabTargetInfo(
    val featureRotatorTargetId: String,
    val tabContentTargetId: String,
    val defaultTabContentType: String
) : TargetInfo(
    mapOf(
        FEATURE_ROTATOR_TARGET to featureRotatorTargetId,
        TAB_CONTENT_TARGET to tabContentTargetId
    ), defaultTabContentType
) {
    companion object CREATOR : Parcelable.Creator<TabTargetInfo> {
        const val FEATURE_ROTATOR_TARGET = "featureRotator"
        const val TAB_CONTENT_TARGET = "tabContent"

        override fun createFromParcel(parcel: Parcel): TabTargetInfo {
            val targets = mutableMapOf<String, String?>()
            // The map must be read before the string to match the parent's write order, and the !!
            // below throw if either slot key or the string is missing.
            parcel.readMap(targets, null)
            return TabTargetInfo(
                targets[FEATURE_ROTATOR_TARGET]!!,
                targets[TAB_CONTENT_TARGET]!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<TabTargetInfo?> {
            return arrayOfNulls(size)
        }
    }
}
