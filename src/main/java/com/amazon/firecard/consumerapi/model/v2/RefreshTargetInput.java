package com.amazon.firecard.consumerapi.model.v2;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

/**
 * This object represents the input for RefreshTarget API.
 */
@AutoValue
@JsonDeserialize(builder = AutoValue_RefreshTargetInput.Builder.class)
public abstract class RefreshTargetInput {

    /**
     * Invoke AutoValue's builder interface.
     *
     * @return AutoValue builder.
     */
    public static Builder builder() {
        // targetId is required. build() throws if it was never set, and the setter rejects null.
        return new AutoValue_RefreshTargetInput.Builder();
    }

    /**
     * Get `targetId`.
     * Identifier of the target to be refreshed.
     *
     * @return targetId.
     */
    @JsonProperty("targetId")
    public abstract String targetId();

    /**
     * Providing a custom builder here to support static builder pattern in AutoValue.
     */
    @AutoValue.Builder
    public interface Builder {

        /**
         * Set `targetId`.
         *
         * @param targetId to be set.
         * @return current builder object.
         */
        @JsonProperty("targetId")
        Builder targetId(String targetId);

        /**
         * Build a RefreshTargetInput object.
         *
         * @return RefreshTargetInput immutable object instance.
         */
        RefreshTargetInput build();
    }
}
