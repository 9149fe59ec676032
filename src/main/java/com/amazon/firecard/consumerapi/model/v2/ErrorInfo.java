package com.amazon.firecard.consumerapi.model.v2;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import java.util.Map;

import javax.annotation.Nullable;

/**
 * Error info
 */
@AutoValue
@JsonDeserialize(builder = AutoValue_ErrorInfo.Builder.class)
public abstract class ErrorInfo {

    /**
     * identifier for the error occurred
     */
    @JsonProperty("identifier")
    public abstract String identifier();

    /**
     * Error types:
     * ProcessorError for firecard process errors,
     * InvalidRequestError for invalid FireCard request errors,
     * ProviderError for errors from providers,
     */
    @JsonProperty("errorType")
    public abstract String errorType();

    /**
     * Reason for the error
     */
    @JsonProperty("reason")
    public abstract String reason();

    /**
     * Extra fields for the error
     */
    @Nullable
    @JsonProperty("extras")
    public abstract Map<String, String> extras();

    /**
     * Flag that indicates whether this failure can be retried or not.
     */
    @JsonProperty("retryEligible")
    public abstract boolean retryEligible();

    /**
     * Everything except extras is required. retryEligible is a primitive boolean, so the builder
     * needs it set explicitly and does not assume false.
     */
    public static Builder builder() {
        return new AutoValue_ErrorInfo.Builder();
    }

    @AutoValue.Builder
    public interface Builder {

        @JsonProperty("identifier")
        ErrorInfo.Builder identifier(String identifier);

        /**
         * The values listed above match the constants in ErrorType.
         */
        @JsonProperty("errorType")
        ErrorInfo.Builder errorType(String errorType);

        @JsonProperty("reason")
        ErrorInfo.Builder reason(String reason);

        @JsonProperty("extras")
        ErrorInfo.Builder extras(@Nullable Map<String, String> extras);

        /**
         * A primitive boolean, so it can never be null in a built ErrorInfo.
         */
        @JsonProperty("retryEligible")
        ErrorInfo.Builder retryEligible(boolean retryEligible);

        ErrorInfo build();
    }
}
