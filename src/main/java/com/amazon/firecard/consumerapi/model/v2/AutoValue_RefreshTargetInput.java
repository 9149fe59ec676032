/*
 * Wraps a single required target id string for a refresh request, which Jackson serializes as
 * targetId. The nested Builder throws NullPointerException on a null id, and build() throws
 * IllegalStateException if the id was never set, so the stored field is non-null.
 */
package com.amazon.firecard.consumerapi.model.v2;

import com.fasterxml.jackson.annotation.JsonProperty;

final class AutoValue_RefreshTargetInput extends RefreshTargetInput {

  private final String targetId;

  private AutoValue_RefreshTargetInput(
      String targetId) {
    this.targetId = targetId;
  }

  @JsonProperty(value = "targetId")
  @Override
  public String targetId() {
    return targetId;
  }

  @Override
  public String toString() {
    return "RefreshTargetInput{"
         + "targetId=" + targetId
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof RefreshTargetInput) {
      RefreshTargetInput that = (RefreshTargetInput) o;
      return this.targetId.equals(that.targetId());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // With one field the hash is 1000003 XOR the id's hash; for "a" (hash 97) that is 999970.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= targetId.hashCode();
    return h$;
  }

  static final class Builder implements RefreshTargetInput.Builder {
    private String targetId;
    Builder() {
    }
    @Override
    public RefreshTargetInput.Builder targetId(String targetId) {
      if (targetId == null) {
        throw new NullPointerException("Null targetId");
      }
      this.targetId = targetId;
      return this;
    }
    @Override
    public RefreshTargetInput build() {
      // Reached only when targetId() was never called on this builder, giving "Missing required
      // properties: targetId".
      if (this.targetId == null) {
        StringBuilder missing = new StringBuilder();
        if (this.targetId == null) {
          missing.append(" targetId");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_RefreshTargetInput(
          this.targetId);
    }
  }

}
