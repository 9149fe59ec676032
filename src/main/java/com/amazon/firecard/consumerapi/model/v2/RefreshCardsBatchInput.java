package com.amazon.firecard.consumerapi.model.v2;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import java.util.List;

import javax.annotation.Nullable;

/**
 * This object represents the input for RefreshCardsBatch API.
 */
@AutoValue
@JsonDeserialize(builder = AutoValue_RefreshCardsBatchInput.Builder.class)
public abstract class RefreshCardsBatchInput {

    /**
     * Invoke AutoValue's builder interface.
     *
     * @return AutoValue Builder
     */
    public static Builder builder() {
        // cardConsumer is required, and build() throws if it was never set. refreshTargetInputs
        // and refreshCardInputs are each optional and independent of each other. Either list is
        // null when its key is absent, so readers must null-check both. Nothing here requires at
        // least one of them to be present.
        return new AutoValue_RefreshCardsBatchInput.Builder();
    }

    /**
     * Get 'CardConsumer'.
     *
     * @return CardConsumer.
     */
    @JsonProperty("cardConsumer")
    public abstract CardConsumer cardConsumer();

    /**
     * Get `refreshTargetInputs`.
     * List of targets to be refreshed.
     *
     * @return refreshTargetInputs.
     */
    @JsonProperty("refreshTargetInputs")
    @Nullable
    public abstract List<RefreshTargetInput> refreshTargetInputs();

    /**
     * Get `refreshCardInputs`.
     * List of cards to be refreshed.
     *
     * @return refreshCardInputs.
     */
    @JsonProperty("refreshCardInputs")
    @Nullable
    public abstract List<RefreshCardInput> refreshCardInputs();

    /**
     * Providing a custom builder here to support static builder pattern in AutoValue.
     */
    @AutoValue.Builder
    public interface Builder {

        /**
         * Set CardConsumer.
         *
         * @param cardConsumer to be set.
         * @return current builder object
         */
        @JsonProperty("cardConsumer")
        Builder cardConsumer(CardConsumer cardConsumer);

        /**
         * Set `refreshTargetInputs`.
         *
         * @param refreshTargetInputs to be set.
         * @return current builder object
         */
        @JsonProperty("refreshTargetInputs")
        Builder refreshTargetInputs(@Nullable List<RefreshTargetInput> refreshTargetInputs);

        /**
         * Set `refreshCardInputs`.
         *
         * @param refreshCardInputs to be set.
         * @return current builder object
         */
        @JsonProperty("refreshCardInputs")
        Builder refreshCardInputs(@Nullable List<RefreshCardInput> refreshCardInputs);

        /**
         * Build a RefreshCardsBatchInput object.
         *
         * @return RefreshCardsBatchInput immutable object instance.
         */
        RefreshCardsBatchInput build();
    }

}
