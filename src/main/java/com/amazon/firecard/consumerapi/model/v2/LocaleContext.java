package com.amazon.firecard.consumerapi.model.v2;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

/**
 * Carries only the locale string as received. Nothing here checks its format.
 */
@AutoValue
@JsonDeserialize(builder = AutoValue_LocaleContext.Builder.class)
public abstract class LocaleContext {

    /**
     * Invoke AutoValue's builder interface
     *
     * @return AutoValue Builder
     */
    public static Builder builder() {
        // locale is required. build() throws if it was never set and the setter rejects null, so
        // JSON lacking "locale" fails to deserialize.
        return new AutoValue_LocaleContext.Builder();
    }

    /**
     * Get the locale.
     *
     * @return Locale.
     */
    @JsonProperty("locale")
    public abstract String locale();

    /**
     * Providing a custom builder here to support static builder pattern in AutoValue
     */
    @AutoValue.Builder
    public interface Builder {

        /**
         * Set `locale`.
         *
         * @param locale to be set
         * @return current builder object
         */
        @JsonProperty("locale")
        Builder locale(String locale);

        /**
         * Build an LocaleContext object
         *
         * @return LocaleContext immutable object instance
         */
        LocaleContext build();
    }
}
