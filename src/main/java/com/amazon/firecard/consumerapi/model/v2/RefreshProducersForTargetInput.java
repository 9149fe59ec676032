package com.amazon.firecard.consumerapi.model.v2;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import java.util.List;

/**
 * This object represents the input for RefreshProducersForTarget API.
 */
@AutoValue
@JsonDeserialize(builder = AutoValue_RefreshProducersForTargetInput.Builder.class)
public abstract class RefreshProducersForTargetInput {

    /**
     * Invoke AutoValue's builder interface.
     *
     * @return AutoValue builder.
     */
    public static Builder builder() {
        // target is a plain string under the JSON key "target", unlike the "targetId" used by the
        // other inputs. target, producers and cardConsumer are all required: build() throws if any
        // was never set, and null is rejected. An empty producers list is accepted.
        return new AutoValue_RefreshProducersForTargetInput.Builder();
    }

    /**
     * Get `target`.
     * Target to be refreshed.
     *
     * @return target.
     */
    @JsonProperty("target")
    public abstract String target();

    /**
     * Get `producers`.
     * List of producers to be refreshed.
     *
     * @return producers.
     */
    @JsonProperty("producers")
    public abstract List<String> producers();

    /**
     * Get `cardConsumer`.
     *
     * @return CardConsumer.
     */
    @JsonProperty("cardConsumer")
    public abstract CardConsumer cardConsumer();

    /**
     * Providing a custom builder here to support static builder pattern in AutoValue.
     */
    @AutoValue.Builder
    public interface Builder {

        /**
         * Set `target`.
         *
         * @param target to be set.
         * @return current builder object.
         */
        @JsonProperty("target")
        Builder target(String target);

        /**
         * Set `producers`.
         *
         * @param producers to be set.
         * @return current builder object
         */
        @JsonProperty("producers")
        Builder producers(List<String> producers);

        /**
         * Set `CardConsumer`.
         *
         * @param cardConsumer to be set.
         * @return current builder object
         */
        @JsonProperty("cardConsumer")
        Builder cardConsumer(CardConsumer cardConsumer);

        /**
         * Build a RefreshProducersForTargetInput object.
         *
         * @return RefreshProducersForTargetInput immutable object instance.
         */
        RefreshProducersForTargetInput build();
    }
}
