package com.amazon.firecard.consumerapi.model.v2;

/**
 * Information specifying the error type
 */
public final class ErrorType {
    /**
     * Information specifying a ProcessorError
     */
    public static final String PROCESSOR_ERROR = "ProcessorError";

    /**
     * Information specifying a ProviderError
     */
    public static final String PROVIDER_ERROR = "ProviderError";

    /**
     * Information specifying an InvalidRequestError
     */
    public static final String INVALID_REQUEST_ERROR = "InvalidRequestError";

    /**
     * Holds constants only. These are the exact strings carried by ErrorInfo errorType(); compare
     * with equals, and case matters.
     */
    private ErrorType() {
        // Use the final string constants in this class to introspect
    }
}
