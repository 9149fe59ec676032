package com.amazon.firecard.consumerapi.model.v2;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import javax.annotation.Nullable;

/**
 * AdsContext represents context data about ads Id of the consumer.
 */

@AutoValue
@JsonDeserialize(builder = AutoValue_AdsContext.Builder.class)
public abstract class AdsContext {
    /**
     * The advertising ID of the consumer.
     */
    @JsonProperty("advertisingId")
    public abstract String advertisingId();

    /**
     * Whether the user has opted out of advertising.
     */
    @JsonProperty("optOut")
    public abstract Boolean optOut();

    /**
     * Whether DTCP is enabled.
     */
    @JsonProperty("isDtcpEnabled")
    public abstract Boolean isDtcpEnabled();

    /**
     * The optional SIS id.
     */
    @JsonProperty("sisId")
    @Nullable
    public abstract String sisId();

    /**
     * Returns the instance of this class builder
     *
     * @return AdsContext builder
     */
    public static Builder builder() {
        // The generated builder rejects null for advertisingId, optOut and isDtcpEnabled; only
        // sisId may be null or left unset.
        return new AutoValue_AdsContext.Builder();
    }

    /**
     * The builder class for constructing this immutable AdsContext instance.
     */
    @AutoValue.Builder
    public interface Builder {
        /**
         * @param advertisingId the incoming advertisingId string
         * @return builder with advertisingId set
         */
        @JsonProperty("advertisingId")
        Builder advertisingId(String advertisingId);
        /**
         * @param optOut the incoming optOut Boolean
         * @return builder with optOut set
         */
        @JsonProperty("optOut")
        Builder optOut(Boolean optOut);
        /**
         * @param isDtcpEnabled the incoming isDtcpEnabled Boolean
         * @return builder with isDtcpEnabled set
         */
        @JsonProperty("isDtcpEnabled")
        Builder isDtcpEnabled(Boolean isDtcpEnabled);
        /**
         * @param sisId the incoming sisId string
         * @return builder with sisId set
         */
        @JsonProperty("sisId")
        Builder sisId(@Nullable String sisId);
        /**
         * Throws IllegalStateException if advertisingId, optOut or isDtcpEnabled was never set; a
         * sisId never set stays null.
         */
        AdsContext build();
    }
}
