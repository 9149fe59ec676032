/*
 * Immutable input that registers a consumer's context in one request. Device, locale and
 * account-location contexts plus a mobile push id are required, and an Alexa context is optional.
 * Further ConsumerContext values, such as RecencyContext or CustomConsumerContext, can be added
 * through additionalConsumerContexts. It is built with builder() or from JSON through the
 * generated builder.
 */
package com.amazon.firecard.consumerapi.model.v1;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import java.util.List;

import javax.annotation.Nullable;

@AutoValue
@JsonDeserialize(builder = AutoValue_RegisterContextInput.Builder.class)
public abstract class RegisterContextInput {

    public static Builder builder() {
        return new AutoValue_RegisterContextInput.Builder();
    }

    @JsonProperty("alexaContext")
    public abstract @Nullable AlexaContext alexaContext();

    @JsonProperty("accountLocationContext")
    public abstract AccountLocationContext accountLocationContext();

    @JsonProperty("deviceContext")
    public abstract DeviceContext deviceContext();

    @JsonProperty("localeContext")
    public abstract LocaleContext localeContext();

    /**
     * build() throws IllegalStateException if any of accountLocationContext, deviceContext,
     * localeContext or mobilePushId was not set.
     */
    @JsonProperty("mobilePushId")
    public abstract String mobilePushId();

    /**
     * Reads null when no extra contexts were given, so callers must handle null as well as an
     * empty list.
     */
    @JsonProperty("additionalConsumerContexts")
    public abstract @Nullable List<ConsumerContext> additionalConsumerContexts();

    @AutoValue.Builder
    public interface Builder {
        @JsonProperty("alexaContext")
        Builder alexaContext(@Nullable AlexaContext alexaContext);

        @JsonProperty("accountLocationContext")
        Builder accountLocationContext(AccountLocationContext accountLocationContext);

        @JsonProperty("deviceContext")
        Builder deviceContext(DeviceContext deviceContext);

        @JsonProperty("localeContext")
        Builder localeContext(LocaleContext localeContext);

        @JsonProperty("mobilePushId")
        Builder mobilePushId(String mobilePushId);

        @JsonProperty("additionalConsumerContexts")
        Builder additionalConsumerContexts(@Nullable List<ConsumerContext> additionalConsumerContexts);

        RegisterContextInput build();
    }
}
