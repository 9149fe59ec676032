package com.amazon.firecard.consumerapi.model.v2;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

/**
 * AccountContext represent the context data about the account.
 */
@AutoValue
@JsonDeserialize(builder = AutoValue_AccountContext.Builder.class)
public abstract class AccountContext {
    /**
     * Country of Residence of the account.
     *
     * eg: US
     */
    @JsonProperty("countryOfResidence")
    public abstract String countryOfResidence();

    /**
     * Preferred marketplace of the account.
     */
    @JsonProperty("preferredMarketplace")
    public abstract String preferredMarketplace();

    /**
     * Returns the instance of this class builder
     *
     * @return AccountContext builder
     */
    public static Builder builder() {
        // The generated builder rejects null for either property, and both must be set before
        // build() succeeds.
        return new AutoValue_AccountContext.Builder();
    }

    /**
     * The builder class for constructing this immutable AccountContext instance.
     */
    @AutoValue.Builder
    public interface Builder {
        /**
         * @param countryOfResidence the incoming country of residence string
         * @return builder with countryOfResidence set
         */
        @JsonProperty("countryOfResidence")
        Builder countryOfResidence(String countryOfResidence);
        /**
         * @param preferredMarketplace the incoming preferred marketplace string
         * @return builder with preferredMarketplace set
         */
        @JsonProperty("preferredMarketplace")
        Builder preferredMarketplace(String preferredMarketplace);
        /**
         * Throws IllegalStateException naming every property never set, e.g. "
         * preferredMarketplace" when only the country was given.
         */
        AccountContext build();
    }
}
