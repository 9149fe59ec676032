package com.amazon.firelauncher.utils

/**
 * position is the bit index; IsRecommendationFlag uses bit 0, so true encodes to 1. Kotlin shl
 * uses only the low five bits of the shift, so positions must stay within 0..31.
 */
sealed class CardFlag private constructor (val position: Int)  {

    private val DEFAULT_IF_NULL = 0

    object IsRecommendationFlag: CardFlag(0)

    /**
     * Converts a boolean value into a bit field which can be stored in an integer.
     * @param value Boolean value to be converted.
     * @return Integer representation of the bit field.
     */
    fun convertBooleanToBitField(value: Boolean?): Int {
        /**
         * Null encodes to 0 like false, so decoding cannot tell a missing value from false.
         */
        return if (value == null) {
            DEFAULT_IF_NULL
        } else if (value) {
            // value is true, set bit at given position
            1 shl this.position
        } else {
            0
        }
    }

    /**
     * Returns a boolean value for the bit field at given flag position in the bit field.
     * @param bitField Integer representation of the bit field.
     * @return Boolean value at the given position.
     */
    fun getBooleanFromBitField(bitField: Int): Boolean {
        val valueAtPosition = bitField and (1 shl this.position)
        return valueAtPosition != 0
    }
}
