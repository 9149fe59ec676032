/*
 * Immutable request that carries changed consumer contexts after registration. updatedContexts is
 * a required list that can hold any ConsumerContext, such as LocaleContext or DeviceContext, and
 * updatedMobilePushId is optional.
 */
package com.amazon.firecard.consumerapi.model.v1;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import java.util.List;

import javax.annotation.Nullable;

@AutoValue
@JsonDeserialize(builder = AutoValue_UpdateContextInput.Builder.class)
public abstract class UpdateContextInput {

    public static Builder builder() {
        return new AutoValue_UpdateContextInput.Builder();
    }

    @JsonProperty("updatedContexts")
    public abstract List<ConsumerContext> updatedContexts();

    /**
     * build() throws if updatedContexts is unset, though an empty list is accepted; this push id
     * reads null when it was never given.
     */
    @JsonProperty("updatedMobilePushId")
    public abstract @Nullable String updatedMobilePushId();

    @AutoValue.Builder
    public interface Builder {
        @JsonProperty("updatedContexts")
        Builder updatedContexts(List<ConsumerContext> updatedContexts);

        @JsonProperty("updatedMobilePushId")
        Builder updatedMobilePushId(@Nullable String updatedMobilePushId);

        UpdateContextInput build();
    }
}
