/*
 * Holds an immutable CustomConsumerContext with an optional producer id and a required map of
 * string attributes. The Builder accepts null for producerId but throws NullPointerException for a
 * null map, and build fails with IllegalStateException if attributes was never set. equals and
 * hashCode treat a null producerId as a value of its own. The constructor and the builder keep the
 * caller's map reference as is, with no copy.
 */
package com.amazon.firecard.consumerapi.model.v1;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

import javax.annotation.Nullable;

final class AutoValue_CustomConsumerContext extends CustomConsumerContext {

  private final @Nullable String producerId;
  private final Map<String, String> attributes;

  private AutoValue_CustomConsumerContext(
      @Nullable String producerId,
      Map<String, String> attributes) {
    this.producerId = producerId;
    this.attributes = attributes;
  }

  @JsonProperty("producerId")
  @Nullable
  @Override
  public String producerId() {
    return producerId;
  }

  @JsonProperty("attributes")
  @Override
  public Map<String, String> attributes() {
    return attributes;
  }

  @Override
  public String toString() {
    return "CustomConsumerContext{"
        + "producerId=" + producerId + ", "
        + "attributes=" + attributes
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof CustomConsumerContext) {
      CustomConsumerContext that = (CustomConsumerContext) o;
      // A null producerId matches only another null. Map.equals then compares the attributes by
      // entries, whatever the map class.
      return ((this.producerId == null) ? (that.producerId() == null) : this.producerId.equals(that.producerId()))
           && (this.attributes.equals(that.attributes()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    // A null producerId adds 0, so a context without a producer id still hashes consistently with
    // equals.
    h$ ^= (producerId == null) ? 0 : producerId.hashCode();
    h$ *= 1000003;
    h$ ^= attributes.hashCode();
    return h$;
  }

  static final class Builder implements CustomConsumerContext.Builder {
    private @Nullable String producerId;
    private Map<String, String> attributes;
    @Override
    public CustomConsumerContext.Builder producerId(@Nullable String producerId) {
      // No null check, because producerId is optional and null is a valid value.
      this.producerId = producerId;
      return this;
    }
    @Override
    public CustomConsumerContext.Builder attributes(Map<String, String> attributes) {
      if (attributes == null) {
        throw new NullPointerException("Null attributes");
      }
      this.attributes = attributes;
      return this;
    }
    @Override
    public CustomConsumerContext build() {
      // attributes is the only required property. A builder given only a producerId throws
      // "Missing required properties: attributes".
      if (this.attributes == null) {
        StringBuilder missing = new StringBuilder();
        if (this.attributes == null) {
          missing.append(" attributes");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_CustomConsumerContext(
          this.producerId,
          this.attributes);
    }
  }

}
