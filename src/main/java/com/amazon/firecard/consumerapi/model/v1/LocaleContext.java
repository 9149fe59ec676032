/*
 * Single-value context holding the consumer's locale string. RegisterContextInput requires one,
 * and as a ConsumerContext it can also appear among UpdateContextInput's updatedContexts; build()
 * fails if locale is unset.
 */
package com.amazon.firecard.consumerapi.model.v1;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

@AutoValue
@JsonDeserialize(builder = AutoValue_LocaleContext.Builder.class)
public abstract class LocaleContext implements ConsumerContext {

    public static Builder builder() {
        return new AutoValue_LocaleContext.Builder();
    }

    @JsonProperty("locale")
    public abstract String locale();

    @AutoValue.Builder
    public interface Builder {
        @JsonProperty("locale")
        Builder locale(String locale);

        LocaleContext build();
    }
}
