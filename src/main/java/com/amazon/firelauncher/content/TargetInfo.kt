package com.amazon.firelauncher.content

import android.os.Parcel
import android.os.Parcelable

/**
 * Maps slot names to target IDs.
 *
 * @property targets maps slot name to target id, for example:
 *          "shelfCarousel" -> "targetId123"
 *          "featureRotator" -> "targetId789"
 * @property defaultContentType the default content type to use for this slot configuration
 */
open class TargetInfo(
    private val targets: Map<String, String>,
    private val defaultContentType: String
): Parcelable {
    /**
     * Must read in the order writeToParcel writes, map then string. A null string throws
     * NullPointerException.
     */
    constructor(parcel: Parcel) : this(
        mutableMapOf<String, String>().apply { parcel.readMap(this, null) },
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Writing the content type before the map would break both this class's and
        // TabTargetInfo's readers.
        parcel.writeMap(targets)
        parcel.writeString(defaultContentType)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<TargetInfo> {
        /**
         * Always builds a plain TargetInfo, never the TabTargetInfo subclass.
         */
        override fun createFromParcel(parcel: Parcel): TargetInfo {
            return TargetInfo(parcel)
        }

        override fun newArray(size: Int): Array<TargetInfo?> {
            return arrayOfNulls(size)
        }
    }
}
