package com.amazon.firecard.consumerapi.model.v2;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

@AutoValue
@JsonDeserialize(builder = AutoValue_SettingsContext.Builder.class)
public abstract class SettingsContext {

    /**
     * Invoke AutoValue's builder interface.
     *
     * @return AutoValue Builder
     */
    public static Builder builder() {
        // build() throws if isRecommendationEnabled was never set, so JSON without the key fails
        // instead of defaulting to false.
        return new AutoValue_SettingsContext.Builder();
    }

    /**
     * Get `isRecommendationEnabled`.
     *
     * @return isRecommendationEnabled.
     */
    @JsonProperty("isRecommendationEnabled")
    public abstract Boolean isRecommendationEnabled();

    /**
     * Providing a custom builder here to support static builder pattern in AutoValue.
     */
    @AutoValue.Builder
    public interface Builder {

        /**
         * Set `isRecommendationEnabled`.
         *
         * @param isRecommendationEnabled to be set.
         * @return current builder object
         */
        @JsonProperty("isRecommendationEnabled")
        Builder isRecommendationEnabled(Boolean isRecommendationEnabled);

        /**
         * Build a SettingsContext object.
         *
         * @return SettingsContext immutable object instance.
         */
        SettingsContext build();
    }
}
