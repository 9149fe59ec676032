/*
 * Holds an immutable error description: three required strings, a required boolean telling whether
 * a retry is allowed, and an optional string map. Accessors carry Jackson property names equal to
 * their own names. The nested Builder checks for null on its setters and again in build(), and
 * uses a flag bit to tell whether the boolean was set. equals and hashCode cover all five fields
 * in the same order.
 */
package com.amazon.firecard.consumerapi.model.v2;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

import javax.annotation.Nullable;

final class AutoValue_ErrorInfo extends ErrorInfo {

  private final String errorType;

  private final String identifier;

  private final String reason;

  private final boolean retryEligible;

  @Nullable
  private final Map<String, String> extras;

  /**
   * Reached only from Builder.build(), which has already checked every required value; the extras
   * map is stored as given, not copied here.
   */
  private AutoValue_ErrorInfo(
      String errorType,
      String identifier,
      String reason,
      boolean retryEligible,
      @Nullable Map<String, String> extras) {
    this.errorType = errorType;
    this.identifier = identifier;
    this.reason = reason;
    this.retryEligible = retryEligible;
    this.extras = extras;
  }

  @JsonProperty("errorType")
  @Override
  public String errorType() {
    return errorType;
  }

  @JsonProperty("identifier")
  @Override
  public String identifier() {
    return identifier;
  }

  @JsonProperty("reason")
  @Override
  public String reason() {
    return reason;
  }

  @JsonProperty("retryEligible")
  @Override
  public boolean retryEligible() {
    return retryEligible;
  }

  @JsonProperty("extras")
  @Override
  @Nullable
  public Map<String, String> extras() {
    return extras;
  }

  @Override
  public String toString() {
    return "ErrorInfo{"
        + "errorType=" + errorType + ", "
        + "identifier=" + identifier + ", "
        + "reason=" + reason + ", "
        + "retryEligible=" + retryEligible + ", "
        + "extras=" + extras
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ErrorInfo) {
      ErrorInfo that = (ErrorInfo) o;
      // Compares against any ErrorInfo through its accessors; the booleans are compared with ==,
      // and extras matches when both sides are null.
      return (this.errorType.equals(that.errorType()))
           && (this.identifier.equals(that.identifier()))
           && (this.reason.equals(that.reason()))
           && (this.retryEligible == that.retryEligible())
           && (this.extras == null ? that.extras() == null : this.extras.equals(that.extras()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= errorType.hashCode();
    h$ *= 1000003;
    h$ ^= identifier.hashCode();
    h$ *= 1000003;
    h$ ^= reason.hashCode();
    h$ *= 1000003;
    // Uses 1231 for true and 1237 for false, the same values Boolean.hashCode returns.
    h$ ^= retryEligible ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= (extras == null) ? 0 : extras.hashCode();
    return h$;
  }

  static final class Builder implements ErrorInfo.Builder {
    private String errorType;
    private String identifier;
    private String reason;
    private boolean retryEligible;
    private Map<String, String> extras;
    /**
     * Bit 1 records that retryEligible(...) was called, so an explicit false is told apart from
     * the default false of a field that was never set.
     */
    private byte set$0;
    Builder() {
    }
    @Override
    public ErrorInfo.Builder errorType(String errorType) {
      if (errorType == null) {
        throw new NullPointerException("Null errorType");
      }
      this.errorType = errorType;
      return this;
    }
    @Override
    public ErrorInfo.Builder identifier(String identifier) {
      if (identifier == null) {
        throw new NullPointerException("Null identifier");
      }
      this.identifier = identifier;
      return this;
    }
    @Override
    public ErrorInfo.Builder reason(String reason) {
      if (reason == null) {
        throw new NullPointerException("Null reason");
      }
      this.reason = reason;
      return this;
    }
    @Override
    public ErrorInfo.Builder retryEligible(boolean retryEligible) {
      this.retryEligible = retryEligible;
      // Sets the flag on every call, whichever value is passed, so retryEligible(false) satisfies
      // build().
      set$0 |= (byte) 1;
      return this;
    }
    @Override
    public ErrorInfo.Builder extras(@Nullable Map<String, String> extras) {
      this.extras = extras;
      return this;
    }
    @Override
    public ErrorInfo build() {
      // Fails if the flag bit is missing or any required string is null; extras is optional and is
      // not checked.
      if (set$0 != 1
          || this.errorType == null
          || this.identifier == null
          || this.reason == null) {
        StringBuilder missing = new StringBuilder();
        if (this.errorType == null) {
          missing.append(" errorType");
        }
        if (this.identifier == null) {
          missing.append(" identifier");
        }
        if (this.reason == null) {
          missing.append(" reason");
        }
        if ((set$0 & 1) == 0) {
          missing.append(" retryEligible");
        }
        // For example, a builder with only errorType set throws "Missing required properties:
        // identifier reason retryEligible".
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_ErrorInfo(
          this.errorType,
          this.identifier,
          this.reason,
          this.retryEligible,
          this.extras);
    }
  }

}
