package com.amazon.firecard.consumerapi.model.v1;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

/**
 * Represents the representation for the {@code AccountLocationContext}.
 */
@AutoValue
@JsonDeserialize(builder = AutoValue_AccountLocationContext.Builder.class)
public abstract class AccountLocationContext implements ConsumerContext {

  /**
   * The account's country of residence.
   * @return a string representing the country of residence.
   */
  @JsonProperty("countryOfResidence")
  public abstract String countryOfResidence();

  /**
   * The account's preferred marketplace.
   * @return a string representing the preferred marketplace.
   */
  @JsonProperty("preferredMarketplace")
  public abstract String preferredMarketplace();

  /** Returns a new Builder instance. */
  public static Builder builder() {
    // Both properties are required: the setters reject null, and build throws
    // IllegalStateException if either was never set. Jackson deserializes through this builder, so
    // JSON missing either field fails at build.
    return new AutoValue_AccountLocationContext.Builder();
  }

  /** Builder for the {@link AccountLocationContext} representation. */
  @AutoValue.Builder
  public interface Builder {
    /** Sets the countryOfResidence. */
    @JsonProperty("countryOfResidence")
    Builder countryOfResidence(final String countryOfResidence);

    /** Sets the preferredMarketplace. */
    @JsonProperty("preferredMarketplace")
    Builder preferredMarketplace(final String preferredMarketplace);

    /** Builds an {@link AccountLocationContext} instance. */
    AccountLocationContext build();
  }
}
