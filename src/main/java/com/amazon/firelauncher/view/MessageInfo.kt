/*
 * Contract for supplying a message and optional text actions, both resolved from a Context.
 */
package com.amazon.firelauncher.view

import android.content.Context
import com.amazon.firelauncher.actions.ActionWithText

interface MessageInfo {
    fun message(context: Context): String
    fun action(context: Context): List<ActionWithText>?
}
