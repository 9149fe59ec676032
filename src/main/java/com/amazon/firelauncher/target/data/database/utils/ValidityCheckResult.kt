package com.amazon.firelauncher.target.data.database.utils

/**
 * Result of a cloud card validity check.
 * Represents whether a cloud card is valid or not, and if not, the reason.
 *
 * @property isValid Indicates whether the cloud card is valid(true/false)
 * @property reason '[CHECK-NAME] Validity-Details' for invalid cards, 'VALID' for others.
 */
data class ValidityCheckResult(
    val isValid: Boolean,
    val reason: String
) {
    companion object {
        // Constant to indicate given cloud card is valid.
        const val VALID = "VALID"
        /**
         * The trailing space lets details follow the check name in reason, as '[CHECK-NAME]
         * Validity-Details'. TTL_EXPIRED and TEST_REFRESH_REQUESTED have no trailing space.
         */
        const val INVALID_DEVICE_CONTEXT = "INVALID_DEVICE_CONTEXT "
        const val INVALID_ACCOUNT_CONTEXT = "INVALID_ACCOUNT_CONTEXT "
        const val INVALID_RECENCY_CONTEXT = "INVALID_RECENCY_CONTEXT "
        const val INVALID_PC_CONTEXT = "INVALID_PC_CONTEXT "
        const val INVALID_ADS_CONTEXT = "INVALID_ADS_CONTEXT "
        const val INVALID_SETTINGS_CONTEXT = "INVALID_SETTINGS_CONTEXT "
        const val INVALID_LOCALE_CONTEXT = "INVALID_LOCALE_CONTEXT "
        const val TTL_EXPIRED = "TTL_EXPIRED"
        const val TEST_REFRESH_REQUESTED = "TEST_REFRESH_REQUESTED"
    }
}
