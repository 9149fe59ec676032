package com.amazon.firelauncher.target.data.database.utils

import android.util.Log
import com.amazon.firecard.consumer.util.TimeProvider
import com.amazon.firecard.utility.FireLog
import com.amazon.firelauncher.consumercontextv2.AccountContext
import com.amazon.firelauncher.consumercontextv2.ConsumerContext

/**
 * This class checks if the context of the current consumer is the same as that of the consumer when TargetMetadata was cached,
 * depending on which entry can re-use cache or is considered invalid to trigger refresh.
 */
class ValidityCheckUtils {
    /**
     * Checks if a FCS entry is valid
     *
     * @param expiry, the expiry time of the entry
     * @param currentSerializedContext, a ModelMap serialized consumerContext
     * @param target, the id of the target the entry belongs to
     * @param currentContext, current context of the consumer
     * @return the validity of the consumer cache entry and, if invalid, the reasons
     */
    fun checkValidity(
        expiry: Long?,
        currentSerializedContext: Map<String, String>?,
        target: String,
        currentContext: ConsumerContext
    ): ValidityCheckResult {
        // 1. check if the TTL (caching policy) of consumerCache is expired
        val currentTime = TimeProvider.getCurrentTimeMillis()
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "Checking timeout for expiry $expiry at time $currentTime")
        }
        // A null expiry skips the TTL check. An entry whose expiry equals the current time is
        // still valid, because it only expires once the time is strictly past it.
        expiry?.let {
            if (it < currentTime) {
                return ValidityCheckResult(false, "TTL_EXPIRED")
            }
        }

        // 1.5 check if this card need to be refreshed due to a test refresh
        if (TestRefreshCheckUtils.isTestRefreshEnabled() && TestRefreshCheckUtils.isTestRefreshRequested(target)) {
            // This runs after the TTL check, so an expired entry reports TTL_EXPIRED even when a
            // test refresh is also pending.
            return ValidityCheckResult(false, "TEST_REFRESH_REQUESTED")
        }

        // 2. check if account context is valid
        var isValid = true
        // Reasons accumulate instead of stopping at the first failure, and each one ends with a
        // space. For example, failing account and locale checks give "INVALID_ACCOUNT_CONTEXT
        // INVALID_LOCALE_CONTEXT ".
        var validStatus = ""

        // With no serialized context, no context check runs and the entry counts as valid unless
        // it was already rejected above.
        if (currentSerializedContext != null) {
            // Precondition: the account context must be Registered. Any other type makes this cast
            // throw ClassCastException.
            if (!(currentContext.accountContext as AccountContext.Registered).isContextValid(currentSerializedContext)) {
                validStatus += "INVALID_ACCOUNT_CONTEXT "
                isValid = false
            }

            // 3. check is device context is valid
            if (!currentContext.deviceContext.isContextValid(currentSerializedContext)) {
                validStatus += "INVALID_DEVICE_CONTEXT "
                isValid = false
            }

            // 4. check is locale context is valid
            if (!currentContext.localeContext.isContextValid(currentSerializedContext)) {
                validStatus += "INVALID_LOCALE_CONTEXT "
                isValid = false
            }

            // 5. check is ads context is valid
            if (!currentContext.adsContext.isContextValid(currentSerializedContext)) {
                validStatus += "INVALID_ADS_CONTEXT "
                isValid = false
            }

            // 6. check if settings context is valid
            if (!currentContext.settingsContext.isContextValid(currentSerializedContext)) {
                validStatus += "INVALID_SETTINGS_CONTEXT "
                isValid = false
            }

            // 7. check if parental control context is valid
            if (!currentContext.parentalControlContext.isContextValid(currentSerializedContext)) {
                validStatus += "INVALID_PC_CONTEXT "
                isValid = false
            }
        }

        return ValidityCheckResult(isValid, if (isValid) "VALID" else validStatus)
    }

    companion object {
        private val TAG = FireLog.getTag(ValidityCheckUtils::class.java)
    }
}
