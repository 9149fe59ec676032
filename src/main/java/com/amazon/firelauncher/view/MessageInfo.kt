package com.amazon.firelauncher.view

import android.content.Context
import com.amazon.firelauncher.actions.ActionWithText

/**
 * Unlike FilterInfo, action here never returns null.
 */
interface MessageInfo {
    fun message(context: Context): String
    fun action(context: Context): List<ActionWithText>
}
