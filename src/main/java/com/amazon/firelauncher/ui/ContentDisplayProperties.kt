package com.amazon.firelauncher.ui

import android.content.Context

/** Fetches display properties for content. */
interface ContentDisplayProperties {
    /** Text color. */
    fun getTextColor(context: Context): Int

    /** Sub-text color. */
    fun getSubTextColor(context: Context): Int

    /** Text color for G series devices. */
    fun getGSeriesTextColor(context: Context): Int

    /** Placeholder color to be used e.g. for unknown application logo */
    fun getErrorPlaceholderColor(context: Context): Int
}
