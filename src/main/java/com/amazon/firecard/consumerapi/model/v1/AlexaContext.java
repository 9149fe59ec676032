package com.amazon.firecard.consumerapi.model.v1;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

/**
 * Represents the representation for the {@code AlexaContext}.
 */
@AutoValue
@JsonDeserialize(builder = AutoValue_AlexaContext.Builder.class)
public abstract class AlexaContext implements ConsumerContext {

  /**
   * Is the wakeword enabled.
   * @return boolean indicating the wakeword is enabled. true=enabled. false=disabled.
   */
  @JsonProperty("wakewordEnabled")
  public abstract Boolean wakewordEnabled();

  /**
   * Name of the wakeword.
   * @return name of the wakeword.
   */
  @JsonProperty("wakeword")
  public abstract String wakeword();

  /** Returns a new Builder instance. */
  public static Builder builder() {
    // Both properties are required. wakewordEnabled is a boxed Boolean so an unset value can be
    // detected; setters reject null, and build throws IllegalStateException if either is unset.
    return new AutoValue_AlexaContext.Builder();
  }

  /** Builder for the {@link AlexaContext} representation. */
  @AutoValue.Builder
  public interface Builder {
    /** Sets {@code wakewordEnabled}. Indicates if wakeword is enabled. */
    @JsonProperty("wakewordEnabled")
    Builder wakewordEnabled(Boolean wakewordEnabled);

    /** Sets {@code wakeword}. The name of wakeword. */
    @JsonProperty("wakeword")
    Builder wakeword(String wakeword);

    /** Builds a {@link AlexaContext} instance. */
    AlexaContext build();
  }
}
