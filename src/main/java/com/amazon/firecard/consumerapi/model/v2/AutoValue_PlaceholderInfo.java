/*
 * Holds an immutable pair of strings, an on-device card id and an on-device producer id, which
 * Jackson serializes under those names. Both values are required. Each Builder setter throws
 * NullPointerException on null, and build() throws IllegalStateException listing any value not
 * set, so the private constructor only ever receives non-null values. equals, hashCode and
 * toString read both fields directly on that basis, and equals accepts any PlaceholderInfo
 * implementation with the same two values.
 */
package com.amazon.firecard.consumerapi.model.v2;

import com.fasterxml.jackson.annotation.JsonProperty;

final class AutoValue_PlaceholderInfo extends PlaceholderInfo {

  private final String onDeviceCardId;

  private final String onDeviceProducerId;

  private AutoValue_PlaceholderInfo(
      String onDeviceCardId,
      String onDeviceProducerId) {
    this.onDeviceCardId = onDeviceCardId;
    this.onDeviceProducerId = onDeviceProducerId;
  }

  @JsonProperty("onDeviceCardId")
  @Override
  public String onDeviceCardId() {
    return onDeviceCardId;
  }

  @JsonProperty("onDeviceProducerId")
  @Override
  public String onDeviceProducerId() {
    return onDeviceProducerId;
  }

  @Override
  public String toString() {
    return "PlaceholderInfo{"
        + "onDeviceCardId=" + onDeviceCardId + ", "
        + "onDeviceProducerId=" + onDeviceProducerId
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof PlaceholderInfo) {
      PlaceholderInfo that = (PlaceholderInfo) o;
      // Cannot throw, because both fields are non-null by construction; the card id is compared
      // first, so a mismatch there skips the producer comparison.
      return (this.onDeviceCardId.equals(that.onDeviceCardId()))
           && (this.onDeviceProducerId.equals(that.onDeviceProducerId()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Mixes in the card id first and the producer id second, so swapping the two strings generally
    // changes the hash.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= onDeviceCardId.hashCode();
    h$ *= 1000003;
    h$ ^= onDeviceProducerId.hashCode();
    return h$;
  }

  static final class Builder implements PlaceholderInfo.Builder {
    private String onDeviceCardId;
    private String onDeviceProducerId;
    Builder() {
    }
    @Override
    public PlaceholderInfo.Builder onDeviceCardId(String onDeviceCardId) {
      if (onDeviceCardId == null) {
        throw new NullPointerException("Null onDeviceCardId");
      }
      this.onDeviceCardId = onDeviceCardId;
      return this;
    }
    @Override
    public PlaceholderInfo.Builder onDeviceProducerId(String onDeviceProducerId) {
      if (onDeviceProducerId == null) {
        throw new NullPointerException("Null onDeviceProducerId");
      }
      this.onDeviceProducerId = onDeviceProducerId;
      return this;
    }
    @Override
    public PlaceholderInfo build() {
      // For example, a builder with only onDeviceCardId set fails with "Missing required
      // properties: onDeviceProducerId".
      if (this.onDeviceCardId == null
          || this.onDeviceProducerId == null) {
        StringBuilder missing = new StringBuilder();
        if (this.onDeviceCardId == null) {
          missing.append(" onDeviceCardId");
        }
        if (this.onDeviceProducerId == null) {
          missing.append(" onDeviceProducerId");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_PlaceholderInfo(
          this.onDeviceCardId,
          this.onDeviceProducerId);
    }
  }

}
