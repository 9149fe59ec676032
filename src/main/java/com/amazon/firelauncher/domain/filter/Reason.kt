package com.amazon.firelauncher.domain.filter

/** Describes the reason why the tab is filtered
 */
enum class Reason(val priority: Int) {
    /**
     * Device is offline
     */
    OFFLINE_ONLY(0),

    /**
     * Priorities run 0 to 11 in declaration order with no gaps, while TEST_CARD_FILTER stands
     * apart at 99; a new value needs its own priority to keep the ordering unambiguous.
     */
    ACCOUNT_UNREGISTERED(1),

    /**
     * Whole tab is hidden due to PC (Parental Control)
     */
    PARENTAL_CONTROLS_RESTRICTION(2),

    /**
     * Items of this type are hidden due to PC (Parental Control)
     */
    CONTENT_TYPE_RESTRICTION(3),

    /**
     * Item of recommendations are hidden due to PC (Parental Control)
     */
    RECOMMENDATION_DISABLED(4),

    /**
     * Recommendation Items of this type are hidden due to PC (Parental Control)
     */
    CONTENT_TYPE_RESTRICTION_RECS_ONLY(5),

    /**
     * No Content in the tab
     */
    NO_CONTENT_WITH_TAB_FILTER(6),

    /**
     * Specific Producer is blocked
     */
    PRODUCER_RESTRICTION(7),

    /**
     * Available in demo mode only
     */
    DEMO_MODE_ONLY(8),

    /**
     * Content doesn't work because of Alexa in current configuration
     */
    ALEXA_UNUSABLE(9),

    /**
     * Tab is removed because it is below min limit (account doesn't have any content)
     */
    BELOW_MIN_LIMIT(10),

    /**
     * Tab is removed because only non-search card such a last-recently view tab is shown when search box
     * is clicked.
     */
    ACTIVE_REDUCTIVE_TAB_FILTER(11),

    /**
     * Test category for any test tab filtering
     */
    TEST_CARD_FILTER(99),
}
