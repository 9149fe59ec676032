package com.amazon.firecard.deviceclient;

import com.amazon.firecard.deviceclient.exception.AccountInfoExtractionException;
import com.amazon.firecard.deviceclient.exception.FireCardServiceException;

/**
 * An enumeration of possible outcomes for Card Service API calls.
 */
public enum CallResult {

    /**
     * Successfully completed requested operations.
     */
    SUCCESS(true),

    /**
     * Failed: Indicates none of the request operations succeeded.
     */
    FAIL(false),

    /**
     * Failed: Indicates Wi-Fi is disconnected.
     */
    NO_WIFI(false),

    /**
     * Failed: Indicates ADM account not present in device.
     */
    ADM_UNREGISTERED(false),

    /**
     * Failed: Account remotely unregistered for push notification hence remote calls not made
     *
     * Note, this does not indicate the local state of account; it may still be locally registered.
     */
    REMOTELY_UNREGISTERED(false),

    /**
     * Request did not require remote call to be made. No error and additional action
     * required.
     */
    NO_REMOTE_CALL_NEEDED(false),

    /**
     * Caller does not sync with the Cloud. Expected result. No error and additional action needed.
     */
    NO_SYNC_NEEDED(false),

    /**
     * Failed- Action had nothing to do. Missing payload.
     */
    MISSING_PAYLOAD(false),

    /**
     * Failed- Action had nothing to do. Missing some data in the payload. The request is rejected.
     */
    INCOMPLETE_PAYLOAD(false),

    /**
     * Failed: Indicates the device context has not yet been initialized.
     */
    EMPTY_CONTEXT(false),

    /**
     * Failed: Indicates ADM account is already registered and cannot be registered again.
     */
    ADM_ALREADY_REGISTERED(false),

    /**
     * Failed: Indicates that the target of this request is not feature enabled.
     */
    CC_FEATURE_DISABLED(false),

    /**
     * Failed: Indicates that there was an exception accessing the Card Service Service.
     */
    SERVER_EXCEPTION(false),

    /**
     * Failed: Indicates that there was an exception while extracting the account
     */
    ACCOUNT_EXTRACTION_EXCEPTION(false),

    /**
     * Failed: Indicates that there was a Client exception.
     */
    CLIENT_EXCEPTION(false),

    /**
     * Failed: Indicates the account provided is not registered with the client.
     */
    ACCOUNT_UNREGISTERED(false),

    /**
     * The operation was partially successful (some request failed) and should be retried later
     */
    PARTIAL_SUCCESS_NEEDS_RETRY(true),

    /**
     * Failed: Indicates the card consumer is loading.
     */
    LOADING_CARD_CONSUMER(false),

    /**
     * Failed: Indicates that there was a response, but body is empty
     */
    NULL_RESPONSE_BODY(false),

    /**
     * Failed: Indicates that adm is not enabled
     */
    ADM_NOT_ENABLED(false);


    /**
     * Only SUCCESS and PARTIAL_SUCCESS_NEEDS_RETRY are true. NO_REMOTE_CALL_NEEDED and
     * NO_SYNC_NEEDED count as unsuccessful even though their docs call them expected.
     */
    private final boolean isSuccessful;

    CallResult(final boolean isSuccessful) {
        this.isSuccessful = isSuccessful;
    }

    /**
     * Checks run in order, so FireCardServiceException wins for anything that matches both tests.
     * A null or any other exception gives CLIENT_EXCEPTION.
     */
    public static CallResult getFromException(final Exception e) {
        if (e instanceof FireCardServiceException) {
            return CallResult.SERVER_EXCEPTION;
        } else if (e instanceof AccountInfoExtractionException) {
            return CallResult.ACCOUNT_EXTRACTION_EXCEPTION;
        } else {
            return CallResult.CLIENT_EXCEPTION;
        }
    }

    /**
     * Use this instead of comparing with SUCCESS, so that a partial success needing retry also
     * counts as success.
     */
    public boolean isSuccessful() {
        return isSuccessful;
    }

}
