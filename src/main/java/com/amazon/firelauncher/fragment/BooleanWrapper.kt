/*
 * Mutable Boolean holder; as a data class it compares by value.
 */
package com.amazon.firelauncher.fragment

data class BooleanWrapper(var value: Boolean)
