/*
 * Immutable description of the consumer's device, built with builder() or read from JSON through
 * the generated builder. It implements ConsumerContext, and RegisterContextInput requires one as
 * its deviceContext.
 */
package com.amazon.firecard.consumerapi.model.v1;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import javax.annotation.Nullable;

@AutoValue
@JsonDeserialize(builder = AutoValue_DeviceContext.Builder.class)
public abstract class DeviceContext implements ConsumerContext {

    public static Builder builder() {
        return new AutoValue_DeviceContext.Builder();
    }

    @JsonProperty("buildId")
    public abstract String buildId();

    @JsonProperty("clientId")
    public abstract String clientId();

    /**
     * timeZone and userAgent are the only optional properties; build() throws unless buildId,
     * clientId and clientVersion were all set.
     */
    @JsonProperty("timeZone")
    public abstract @Nullable String timeZone();

    @JsonProperty("clientVersion")
    public abstract String clientVersion();

    @JsonProperty("userAgent")
    public abstract @Nullable String userAgent();

    @AutoValue.Builder
    public interface Builder {
        @JsonProperty("buildId")
        Builder buildId(String buildId);

        @JsonProperty("clientId")
        Builder clientId(String clientId);

        @JsonProperty("timeZone")
        Builder timeZone(@Nullable String timeZone);

        @JsonProperty("clientVersion")
        Builder clientVersion(String clientVersion);

        /**
         * JSON keys match the accessor names, so a payload without a "userAgent" key never calls
         * this setter and the property reads null.
         */
        @JsonProperty("userAgent")
        Builder userAgent(@Nullable String userAgent);

        DeviceContext build();
    }
}
