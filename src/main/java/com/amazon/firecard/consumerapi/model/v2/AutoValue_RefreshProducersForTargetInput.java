/*
 * Describes a request to refresh a chosen set of producers for one target on behalf of a
 * CardConsumer, with the target as a single string and the producers as a list of strings. Every
 * property is required. The nested Builder throws NullPointerException from any setter given null
 * and IllegalStateException from build() if any property was never set, so instances only exist
 * with all three filled. Jackson sees the values as cardConsumer, target and producers, and
 * equality, hashing and the text form all cover the same three fields.
 */
package com.amazon.firecard.consumerapi.model.v2;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

final class AutoValue_RefreshProducersForTargetInput extends RefreshProducersForTargetInput {

  private final CardConsumer cardConsumer;

  private final String target;

  /**
   * Kept as the caller's list itself. An empty list passes the builder's checks, since only null
   * is rejected.
   */
  private final List<String> producers;

  private AutoValue_RefreshProducersForTargetInput(
      CardConsumer cardConsumer,
      String target,
      List<String> producers) {
    this.cardConsumer = cardConsumer;
    this.target = target;
    this.producers = producers;
  }

  @JsonProperty(value = "cardConsumer")
  @Override
  public CardConsumer cardConsumer() {
    return cardConsumer;
  }

  @JsonProperty(value = "target")
  @Override
  public String target() {
    return target;
  }

  @JsonProperty(value = "producers")
  @Override
  public List<String> producers() {
    return producers;
  }

  @Override
  public String toString() {
    return "RefreshProducersForTargetInput{"
         + "cardConsumer=" + cardConsumer + ", "
         + "target=" + target + ", "
         + "producers=" + producers
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof RefreshProducersForTargetInput) {
      RefreshProducersForTargetInput that = (RefreshProducersForTargetInput) o;
      // Producer lists compare in order, so the same producer ids listed differently make the
      // inputs unequal.
      return this.cardConsumer.equals(that.cardConsumer())
          && this.target.equals(that.target())
          && this.producers.equals(that.producers());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // The hash starts at 1; for each field in declaration order it is multiplied by 1000003 and
    // XORed with that field's hash. Int overflow just wraps.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= cardConsumer.hashCode();
    h$ *= 1000003;
    h$ ^= target.hashCode();
    h$ *= 1000003;
    h$ ^= producers.hashCode();
    return h$;
  }

  static final class Builder implements RefreshProducersForTargetInput.Builder {
    private CardConsumer cardConsumer;
    private String target;
    private List<String> producers;
    Builder() {
    }
    @Override
    public RefreshProducersForTargetInput.Builder cardConsumer(CardConsumer cardConsumer) {
      if (cardConsumer == null) {
        throw new NullPointerException("Null cardConsumer");
      }
      this.cardConsumer = cardConsumer;
      return this;
    }
    @Override
    public RefreshProducersForTargetInput.Builder target(String target) {
      if (target == null) {
        throw new NullPointerException("Null target");
      }
      this.target = target;
      return this;
    }
    @Override
    public RefreshProducersForTargetInput.Builder producers(List<String> producers) {
      if (producers == null) {
        throw new NullPointerException("Null producers");
      }
      this.producers = producers;
      return this;
    }
    @Override
    public RefreshProducersForTargetInput build() {
      // Only unset properties can be null at this point. The message names each in field order,
      // such as "Missing required properties: target producers".
      if (this.cardConsumer == null
          || this.target == null
          || this.producers == null) {
        StringBuilder missing = new StringBuilder();
        if (this.cardConsumer == null) {
          missing.append(" cardConsumer");
        }
        if (this.target == null) {
          missing.append(" target");
        }
        if (this.producers == null) {
          missing.append(" producers");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_RefreshProducersForTargetInput(
          this.cardConsumer,
          this.target,
          this.producers);
    }
  }

}
