/*
 * Immutable request that submits a list of Event values, optionally naming the v2 CardConsumer
 * behind them. build() throws if events was never set, while cardConsumer may stay unset.
 */
package com.amazon.firecard.consumerapi.model.v1;

import com.amazon.firecard.consumerapi.model.v2.CardConsumer;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import java.util.List;

import javax.annotation.Nullable;

@AutoValue
@JsonDeserialize(builder = AutoValue_SendEventsInput.Builder.class)
public abstract class SendEventsInput {

    public static Builder builder() {
        return new AutoValue_SendEventsInput.Builder();
    }

    /*
     * Required
     */
    @JsonProperty("events")
    public abstract List<? extends Event> events();

    /**
     * Reads null when the builder's cardConsumer setter was never called, or when the JSON has no
     * "cardConsumer" key.
     */
    @JsonProperty("cardConsumer")
    public abstract @Nullable CardConsumer cardConsumer();

    @AutoValue.Builder
    public interface Builder {
        /**
         * The wildcard type lets a caller pass a list declared with any Event subtype, such as the
         * generated implementation, without converting it first.
         */
        @JsonProperty("events")
        Builder events(List<? extends Event> events);

        /**
         * @param cardConsumer - {@link com.amazon.firecard.consumerapi.model.v2.CardConsumer}
         * @return this builder
         */
        @JsonProperty("cardConsumer")
        Builder cardConsumer(CardConsumer cardConsumer);

        SendEventsInput build();
    }
}
