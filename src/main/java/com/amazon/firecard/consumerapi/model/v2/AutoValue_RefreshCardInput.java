/*
 * Holds three required strings (a target id, a producer id and a card id) for a card refresh
 * request, and Jackson serializes them under those same property names. Instances come only from
 * the nested Builder. Its setters reject null at once, and build() checks that all three were set
 * before calling the private constructor. The stored fields are therefore non-null, so equals,
 * hashCode and toString use them without null checks.
 */
package com.amazon.firecard.consumerapi.model.v2;

import com.fasterxml.jackson.annotation.JsonProperty;

final class AutoValue_RefreshCardInput extends RefreshCardInput {

  private final String targetId;

  private final String producerId;

  private final String cardId;

  private AutoValue_RefreshCardInput(
      String targetId,
      String producerId,
      String cardId) {
    this.targetId = targetId;
    this.producerId = producerId;
    this.cardId = cardId;
  }

  @JsonProperty(value = "targetId")
  @Override
  public String targetId() {
    return targetId;
  }

  @JsonProperty(value = "producerId")
  @Override
  public String producerId() {
    return producerId;
  }

  @JsonProperty(value = "cardId")
  @Override
  public String cardId() {
    return cardId;
  }

  @Override
  public String toString() {
    return "RefreshCardInput{"
         + "targetId=" + targetId + ", "
         + "producerId=" + producerId + ", "
         + "cardId=" + cardId
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof RefreshCardInput) {
      RefreshCardInput that = (RefreshCardInput) o;
      // Compares through the other object's accessors rather than its fields, so any
      // RefreshCardInput with equal strings matches, not just this class.
      return this.targetId.equals(that.targetId())
          && this.producerId.equals(that.producerId())
          && this.cardId.equals(that.cardId());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Folds the three string hashes in declaration order: multiply by 1000003, then XOR. For one
    // step with targetId "a" (hash 97), 1 * 1000003 ^ 97 gives 999970. Reordering the steps would
    // change every hash value.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= targetId.hashCode();
    h$ *= 1000003;
    h$ ^= producerId.hashCode();
    h$ *= 1000003;
    h$ ^= cardId.hashCode();
    return h$;
  }

  static final class Builder implements RefreshCardInput.Builder {
    private String targetId;
    private String producerId;
    private String cardId;
    Builder() {
    }
    @Override
    public RefreshCardInput.Builder targetId(String targetId) {
      if (targetId == null) {
        throw new NullPointerException("Null targetId");
      }
      this.targetId = targetId;
      return this;
    }
    @Override
    public RefreshCardInput.Builder producerId(String producerId) {
      if (producerId == null) {
        throw new NullPointerException("Null producerId");
      }
      this.producerId = producerId;
      return this;
    }
    @Override
    public RefreshCardInput.Builder cardId(String cardId) {
      if (cardId == null) {
        throw new NullPointerException("Null cardId");
      }
      this.cardId = cardId;
      return this;
    }
    @Override
    public RefreshCardInput build() {
      // Only properties that were never set can be null here, since each setter throws on null.
      // The message lists each missing name with a leading space, e.g. "Missing required
      // properties: targetId cardId".
      if (this.targetId == null
          || this.producerId == null
          || this.cardId == null) {
        StringBuilder missing = new StringBuilder();
        if (this.targetId == null) {
          missing.append(" targetId");
        }
        if (this.producerId == null) {
          missing.append(" producerId");
        }
        if (this.cardId == null) {
          missing.append(" cardId");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_RefreshCardInput(
          this.targetId,
          this.producerId,
          this.cardId);
    }
  }

}
