/*
 * Immutable request that updates consumer contexts: a required list of ConsumerContext values and
 * an optional new push id. Instances come only from the nested Builder. It rejects a null list at
 * the setter and throws IllegalStateException from build() if the list was never set. equals and
 * hashCode use the list directly, and a null push id matches only another null.
 */
package com.amazon.firecard.consumerapi.model.v1;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import javax.annotation.Nullable;

final class AutoValue_UpdateContextInput extends UpdateContextInput {
  private AutoValue_UpdateContextInput(
      List<ConsumerContext> updatedContexts,
      @Nullable String updatedMobilePushId
  ) {
    this.updatedContexts = updatedContexts;
    this.updatedMobilePushId = updatedMobilePushId;
  }
  /**
   * Required and stored as the same list object given to the builder, so it is never null once
   * built but may be empty.
   */
  private final List<ConsumerContext> updatedContexts;
  /**
   * Optional; null means no new push id is carried.
   */
  @Nullable
  private final String updatedMobilePushId;
  @Override
  @JsonProperty("updatedContexts")
  public List<ConsumerContext> updatedContexts() {
    return updatedContexts;
  }
  @Override
  @JsonProperty("updatedMobilePushId")
  @Nullable
  public String updatedMobilePushId() {
    return updatedMobilePushId;
  }
  @Override
  public String toString() {
    return "UpdateContextInput{"
        + "updatedContexts=" + updatedContexts + ", "
        + "updatedMobilePushId=" + updatedMobilePushId
        + "}";
  }
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof UpdateContextInput) {
      UpdateContextInput that = (UpdateContextInput) o;
      // Matches any UpdateContextInput through its accessors; element order matters in the list
      // comparison.
      return (this.updatedContexts.equals(that.updatedContexts()))
           && ((this.updatedMobilePushId == null) ? (that.updatedMobilePushId() == null) : this.updatedMobilePushId.equals(that.updatedMobilePushId()));
    }
    return false;
  }
  @Override
  public int hashCode() {
    // 1000003 XOR the list hash, then times 1000003 XOR the push id hash, or 0 when the push id is
    // null.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= this.updatedContexts.hashCode();
    h$ *= 1000003;
    h$ ^= (this.updatedMobilePushId == null) ? 0 : this.updatedMobilePushId.hashCode();
    return h$;
  }

  static final class Builder implements UpdateContextInput.Builder {
    private List<ConsumerContext> updatedContexts;
    private String updatedMobilePushId;

    Builder() {
    }
    @Override
    public UpdateContextInput.Builder updatedContexts(List<ConsumerContext> updatedContexts) {
      if (updatedContexts == null) {
        throw new NullPointerException("Null updatedContexts");
      }
      this.updatedContexts = updatedContexts;
      return this;
    }
    @Override
    public UpdateContextInput.Builder updatedMobilePushId(@Nullable String updatedMobilePushId) {
      this.updatedMobilePushId = updatedMobilePushId;
      return this;
    }
    @Override
    public UpdateContextInput build() {
      // The only required field, so the message is always "Missing required properties:
      // updatedContexts".
      if (this.updatedContexts == null) {
        String missing = " updatedContexts";
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_UpdateContextInput(
          this.updatedContexts,
          this.updatedMobilePushId);
    }
  }

}
