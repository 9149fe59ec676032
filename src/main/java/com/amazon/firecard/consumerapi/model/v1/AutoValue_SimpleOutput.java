/*
 * Immutable result that carries only a required message string, created through the nested
 * Builder. The Builder rejects null in its setter, and build() rejects a message that was never
 * set.
 */
package com.amazon.firecard.consumerapi.model.v1;

import com.fasterxml.jackson.annotation.JsonProperty;

final class AutoValue_SimpleOutput extends SimpleOutput {
  private AutoValue_SimpleOutput(
      String message
  ) {
    this.message = message;
  }
  private final String message;
  @Override
  @JsonProperty("message")
  public String message() {
    return message;
  }
  @Override
  public String toString() {
    return "SimpleOutput{"
        + "message=" + message
        + "}";
  }
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof SimpleOutput) {
      SimpleOutput that = (SimpleOutput) o;
      // Any SimpleOutput with an equal message string is equal, whatever its concrete class.
      return (this.message.equals(that.message()));
    }
    return false;
  }
  @Override
  public int hashCode() {
    // For the message "a", whose hash is 97: 1 * 1000003 = 1000003, and 1000003 XOR 97 = 999970.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= this.message.hashCode();
    return h$;
  }

  static final class Builder implements SimpleOutput.Builder {
    private String message;

    Builder() {
    }
    @Override
    public SimpleOutput.Builder message(String message) {
      if (message == null) {
        throw new NullPointerException("Null message");
      }
      this.message = message;
      return this;
    }
    @Override
    public SimpleOutput build() {
      // The message text is always "Missing required properties: message".
      if (this.message == null) {
        String missing = " message";
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_SimpleOutput(
          this.message);
    }
  }

}
