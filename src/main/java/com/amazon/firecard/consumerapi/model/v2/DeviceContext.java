/*
 * Abstract value type for device details sent with a card request: three required strings for
 * build id, client version and client id, and three nullable fields. Jackson builds it through the
 * nested Builder, whose setters carry the same JSON names as the accessors.
 */
package com.amazon.firecard.consumerapi.model.v2;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import javax.annotation.Nullable;

@AutoValue
@JsonDeserialize(builder = AutoValue_DeviceContext.Builder.class)
public abstract class DeviceContext {

    /**
     * The build version
     */
    @JsonProperty("buildId")
    public abstract String buildId();

    /**
     * The client version
     */
    @JsonProperty("clientVersion")
    public abstract String clientVersion();

    /**
     * Client identifier associated to the device
     */
    @JsonProperty("clientId")
    public abstract String clientId();

    /**
     * Unlike the three fields above, this and the next two accessors are nullable, so a request
     * may leave them out.
     */
    @JsonProperty("deviceDescriptorId")
    public abstract @Nullable String deviceDescriptorId();

    @JsonProperty("isKetEnabled")
    public abstract @Nullable Boolean isKetEnabled();

    @JsonProperty("userAgent")
    public abstract @Nullable String userAgent();


    public static Builder builder() {
        return new AutoValue_DeviceContext.Builder();
    }

    @AutoValue.Builder
    public interface Builder {
        @JsonProperty("buildId")
        Builder buildId(String buildId);

        @JsonProperty("clientVersion")
        Builder clientVersion(String clientVersion);

        @JsonProperty("clientId")
        Builder clientId(String clientId);

        /**
         * The parameter is named descriptorId, but the annotation binds it to the
         * deviceDescriptorId key, matching the accessor.
         */
        @JsonProperty("deviceDescriptorId")
        Builder deviceDescriptorId(@Nullable String descriptorId);

        @JsonProperty("isKetEnabled")
        Builder isKetEnabled(@Nullable Boolean isKetEnabled);

        @JsonProperty("userAgent")
        Builder userAgent(@Nullable String userAgent);

        DeviceContext build();
    }
}
