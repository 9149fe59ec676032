/*
 * Supplies fixed resource colors for tab text, sub-text, G-series text and error placeholders, and
 * can travel in a Parcel even though it holds no state.
 */
package com.amazon.firelauncher.ui

import android.content.Context
import android.os.Parcel
import android.os.Parcelable

import androidx.core.content.ContextCompat

import com.amazon.firelauncher.R

/**
 * Default tab display properties.
 */
class DefaultTabDisplayProperties() : ContentDisplayProperties, Parcelable {
    override fun getTextColor(context: Context): Int =
        ContextCompat.getColor(
            context,
            R.color.menu_text_light,
        )

    override fun getSubTextColor(context: Context): Int =
        ContextCompat.getColor(
            context,
            R.color.text_color_off_white,
        )

    /**
     * Resolves the same color resource as getSubTextColor.
     */
    override fun getGSeriesTextColor(context: Context): Int =
        ContextCompat.getColor(
            context,
            R.color.text_color_off_white,
        )

    override fun getErrorPlaceholderColor(context: Context) =
        ContextCompat.getColor(
            context,
            R.color.error_placeholder_dark,
        )

    override fun describeContents(): Int = 0

    /**
     * Nothing is written and the parcel constructor reads nothing, so a round trip yields an
     * equivalent default instance.
     */
    override fun writeToParcel(
        parcel: Parcel,
        flags: Int,
    ) {}

    constructor(parcel: Parcel) : this() {}
    /**
     * Named CREATOR so Android's Parcelable machinery finds it; newArray returns nulls for the
     * caller to fill.
     */
    companion object CREATOR : Parcelable.Creator<DefaultTabDisplayProperties> {
        override fun createFromParcel(parcel: Parcel): DefaultTabDisplayProperties = DefaultTabDisplayProperties(parcel)

        override fun newArray(size: Int): Array<DefaultTabDisplayProperties?> = arrayOfNulls(size)
    }
}
