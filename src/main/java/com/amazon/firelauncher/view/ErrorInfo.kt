package com.amazon.firelauncher.view

import android.content.Context
import com.amazon.firelauncher.R
import com.amazon.firelauncher.actions.ActionWithText
import com.amazon.firelauncher.domain.error.ErrorReason

/**
 * Interface for displaying error to user
 */
sealed interface ErrorInfo: MessageInfo {

    /**
     * ErrorInfo for results below the minimum limit
     */
    object BelowLimitErrorInfo: ErrorInfo {
        /**
         * All three ErrorInfo objects return the same fy_error_message and a null action, so they
         * differ only by type.
         */
        override fun message(context: Context): String =
            context.getString(R.string.fy_error_message)

        override fun action(context: Context): List<ActionWithText>? = null
    }

    /**
     * ErrorInfo for Provider failures
     */
    object ProviderFailureErrorInfo: ErrorInfo {
        override fun message(context: Context): String =
            context.getString(R.string.fy_error_message)

        override fun action(context: Context): List<ActionWithText>? = null
    }

    /**
     * ErrorInfo for Search Cards failures
     */
    object SearchCardsFailureErrorInfo: ErrorInfo {
        override fun message(context: Context): String =
            context.getString(R.string.fy_error_message)

        override fun action(context: Context): List<ActionWithText>? = null
    }

    companion object {
        /**
         * Returns the error info that matches with the provided error reason
         * @param errorReason Error reason that is used for the match
         * @return Returns the matching ErrorInfo
         */
        fun get(errorReason: ErrorReason): ErrorInfo {
            // This when has no else, so adding an ErrorReason value fails to compile until it is
            // mapped here.
            return when (errorReason) {
                ErrorReason.BELOW_MIN_LIMIT -> BelowLimitErrorInfo
                ErrorReason.PROVIDER_FAILURE -> ProviderFailureErrorInfo
                ErrorReason.SEARCH_CARDS_FAILURE -> SearchCardsFailureErrorInfo
            }
        }
    }
}
