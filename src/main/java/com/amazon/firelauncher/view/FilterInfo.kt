/*
 * Maps a filter Reason to a singleton that supplies a localized message and, optionally, a list of
 * text actions, both read from the Context passed in. get is the only lookup: five reasons resolve
 * to three objects, and the remaining reasons resolve to null, so callers must handle a missing
 * entry. The other objects are not returned by get and can only be reached by name.
 */
package com.amazon.firelauncher.view

import android.content.Context
import com.amazon.firelauncher.R
import com.amazon.firelauncher.actions.ActionWithText
import com.amazon.firelauncher.actions.ConnectWifiAction
import com.amazon.firelauncher.actions.ParentalControlAction
import com.amazon.firelauncher.actions.RecommendationsAction
import com.amazon.firelauncher.actions.TabFilterClearAllAction
import com.amazon.firelauncher.actions.ViewDownloadsAction
import com.amazon.firelauncher.domain.filter.Reason

interface FilterInfo {
    fun message(context: Context): String
    fun action(context: Context): List<ActionWithText>?

    companion object {
        // The when has no else branch and is used as an expression, so adding a Reason constant
        // fails to compile until it is mapped here. Both content-type reasons share the
        // parental-controls message and action.
        fun get(reason: Reason): FilterInfo? = when (reason) {
            Reason.PARENTAL_CONTROLS_RESTRICTION -> ParentalControlFilterInfo
            Reason.RECOMMENDATION_DISABLED -> RecommendationFilterInfo
            Reason.NO_CONTENT_WITH_TAB_FILTER -> EmptyFilteredTabContentInfo
            Reason.CONTENT_TYPE_RESTRICTION -> ParentalControlFilterInfo
            Reason.CONTENT_TYPE_RESTRICTION_RECS_ONLY -> ParentalControlFilterInfo

            // A null result means the caller gets no message and no action for these reasons.
            Reason.PRODUCER_RESTRICTION,
            Reason.OFFLINE_ONLY,
            Reason.DEMO_MODE_ONLY,
            Reason.ALEXA_UNUSABLE,
            Reason.ACCOUNT_UNREGISTERED,
            Reason.BELOW_MIN_LIMIT,
            Reason.ACTIVE_REDUCTIVE_TAB_FILTER,
            Reason.TEST_CARD_FILTER -> null
        }
    }

    /**
     * Shared by PARENTAL_CONTROLS_RESTRICTION and both content-type reasons, so changing its text
     * or action changes all three cases.
     */
    object ParentalControlFilterInfo : FilterInfo {

        /**
         * Always a one-element list, and the action's label comes from a string resource passed
         * in.
         */
        override fun action(context: Context): List<ActionWithText>? {
            return listOf(
                ParentalControlAction(context.getString(R.string.parental_control_link))
            )
        }

        override fun message(context: Context): String {
            return context.getString(R.string.filter_parental_controls)
        }
    }

    object RecommendationFilterInfo : FilterInfo {

        /**
         * A one-element list whose action is built from the Context rather than from a label
         * string.
         */
        override fun action(context: Context): List<ActionWithText>? {
            return listOf(
                RecommendationsAction(context)
            )
        }

        override fun message(context: Context): String {
            return context.getString(R.string.filter_recommendations)
        }
    }

    object EmptyFilteredTabContentInfo : FilterInfo {

        /**
         * Declared non-null, which narrows the interface's nullable return, so callers holding
         * this exact type need no null check.
         */
        override fun action(context: Context): List<ActionWithText> {
            return listOf(
                TabFilterClearAllAction(context.getString(R.string.tab_filter_clear_all_button_text))
            )
        }

        override fun message(context: Context): String {
            return context.getString(R.string.tab_filter_no_result_message)
        }
    }

    object AlexaUnusableFilterInfo : FilterInfo {
        override fun message(context: Context): String {
            return context.getString(R.string.filter_alexa_unusable)
        }

        override fun action(context: Context): List<ActionWithText>? {
            TODO("LAUNCHER-33646: Not yet implemented")
        }
    }

    object ContentTypeFilterInfo : FilterInfo {
        override fun message(context: Context): String {
            return context.getString(R.string.filter_content_type)
        }

        override fun action(context: Context): List<ActionWithText>? {
            TODO("LAUNCHER-33646: Not yet implemented")
        }
    }

    object ContentTypeRecsOnlyFilterInfo : FilterInfo {
        override fun message(context: Context): String {
            return context.getString(R.string.filter_content_type_recs_only)
        }

        override fun action(context: Context): List<ActionWithText>? {
            TODO("LAUNCHER-33646: Not yet implemented")
        }
    }

    object DemoModeOnlyFilterInfo : FilterInfo {
        override fun message(context: Context): String {
            return context.getString(R.string.filter_demo_mode_only)
        }

        override fun action(context: Context): List<ActionWithText>? {
            TODO("LAUNCHER-33646: Not yet implemented")
        }
    }

    object OfflineFilterInfo : FilterInfo {
        override fun message(context: Context): String {
            return context.getString(R.string.filter_offline)
        }

        /**
         * Returns ViewDownloadsAction followed by ConnectWifiAction, so a consumer that takes only
         * index 0 gets only the former.
         */
        override fun action(context: Context): List<ActionWithText> {
            return listOf(
                ViewDownloadsAction(context),
                ConnectWifiAction(context)
            )
        }
    }

    object ProducerRestrictionFilterInfo : FilterInfo {
        override fun message(context: Context): String {
            return context.getString(R.string.filter_producer)
        }

        override fun action(context: Context): List<ActionWithText>? {
            TODO("LAUNCHER-33646: Not yet implemented")
        }
    }

    object RegistrationFilterInfo : FilterInfo {
        override fun message(context: Context): String {
            return context.getString(R.string.register_text)
        }

        /**
         * Null here means the registration message comes with no action at all, unlike the objects
         * that return a list.
         */
        override fun action(context: Context): List<ActionWithText>? {
            return null
        }
    }

    object BelowMinLimitFilterInfo : FilterInfo {
        override fun message(context: Context): String {
            return context.getString(R.string.filter_error)
        }

        override fun action(context: Context): List<ActionWithText>? {
            TODO("LAUNCHER-33646: Not yet implemented")
        }
    }
}
