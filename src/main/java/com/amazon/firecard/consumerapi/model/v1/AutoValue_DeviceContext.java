/*
 * Holds an immutable DeviceContext of five strings. buildId, clientId and clientVersion are
 * required; timeZone and userAgent may be null. Builder setters for the required fields throw
 * NullPointerException on null, while the optional setters accept anything. build throws
 * IllegalStateException listing each required field never set. equals and hashCode handle the
 * optional fields null-safely and dereference the required ones directly, relying on the builder's
 * checks. equals accepts any DeviceContext and reads the other side through its accessors.
 */
package com.amazon.firecard.consumerapi.model.v1;

import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.Nullable;

final class AutoValue_DeviceContext extends DeviceContext {

  private final @Nullable String timeZone;
  private final String buildId;
  private final String clientId;
  private final String clientVersion;
  private final @Nullable String userAgent;

  /**
   * Reached only from Builder.build, whose argument order must match this parameter order, or
   * values land in the wrong fields.
   */
  private AutoValue_DeviceContext(
      @Nullable String timeZone,
      String buildId,
      String clientId,
      String clientVersion,
      @Nullable String userAgent) {
    this.timeZone = timeZone;
    this.buildId = buildId;
    this.clientId = clientId;
    this.clientVersion = clientVersion;
    this.userAgent = userAgent;
  }

  @JsonProperty("timeZone")
  @Nullable
  @Override
  public String timeZone() {
    return timeZone;
  }

  @JsonProperty("buildId")
  @Override
  public String buildId() {
    return buildId;
  }

  @JsonProperty("clientId")
  @Override
  public String clientId() {
    return clientId;
  }

  @JsonProperty("clientVersion")
  @Override
  public String clientVersion() {
    return clientVersion;
  }

  @JsonProperty("userAgent")
  @Nullable
  @Override
  public String userAgent() {
    return userAgent;
  }

  @Override
  public String toString() {
    return "DeviceContext{"
        + "timeZone=" + timeZone + ", "
        + "buildId=" + buildId + ", "
        + "clientId=" + clientId + ", "
        + "clientVersion=" + clientVersion + ", "
        + "userAgent=" + userAgent
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof DeviceContext) {
      DeviceContext that = (DeviceContext) o;
      // The optional fields match when both are null or both are equal. The required fields are
      // non-null by construction, so they are compared directly.
      return ((this.timeZone == null) ? (that.timeZone() == null) : this.timeZone.equals(that.timeZone()))
           && (this.buildId.equals(that.buildId()))
           && (this.clientId.equals(that.clientId()))
           && (this.clientVersion.equals(that.clientVersion()))
           && ((this.userAgent == null) ? (that.userAgent() == null) : this.userAgent.equals(that.userAgent()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Fields are mixed in declaration order, each after multiplying by 1000003, and a null
    // optional field adds 0. Two contexts differing only in whether userAgent is null can
    // therefore still differ in hash.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (timeZone == null) ? 0 : timeZone.hashCode();
    h$ *= 1000003;
    h$ ^= buildId.hashCode();
    h$ *= 1000003;
    h$ ^= clientId.hashCode();
    h$ *= 1000003;
    h$ ^= clientVersion.hashCode();
    h$ *= 1000003;
    h$ ^= (userAgent == null) ? 0 : userAgent.hashCode();
    return h$;
  }

  static final class Builder implements DeviceContext.Builder {
    private @Nullable String timeZone;
    private String buildId;
    private String clientId;
    private String clientVersion;
    private @Nullable String userAgent;
    @Override
    public DeviceContext.Builder timeZone(@Nullable String timeZone) {
      // Optional: null clears a previously set time zone.
      this.timeZone = timeZone;
      return this;
    }
    @Override
    public DeviceContext.Builder buildId(String buildId) {
      // Fails at the setter rather than in build, so the stack trace points at the caller that
      // passed null.
      if (buildId == null) {
        throw new NullPointerException("Null buildId");
      }
      this.buildId = buildId;
      return this;
    }
    @Override
    public DeviceContext.Builder clientId(String clientId) {
      if (clientId == null) {
        throw new NullPointerException("Null clientId");
      }
      this.clientId = clientId;
      return this;
    }
    @Override
    public DeviceContext.Builder clientVersion(String clientVersion) {
      if (clientVersion == null) {
        throw new NullPointerException("Null clientVersion");
      }
      this.clientVersion = clientVersion;
      return this;
    }
    @Override
    public DeviceContext.Builder userAgent(@Nullable String userAgent) {
      // Optional, like timeZone, so null is stored as given.
      this.userAgent = userAgent;
      return this;
    }
    @Override
    public DeviceContext build() {
      // Only the three required fields are checked. For example, a builder with just clientId set
      // throws "Missing required properties: buildId clientVersion", listed in declaration order.
      if (this.buildId == null
          || this.clientId == null
          || this.clientVersion == null) {
        StringBuilder missing = new StringBuilder();
        if (this.buildId == null) {
          missing.append(" buildId");
        }
        if (this.clientId == null) {
          missing.append(" clientId");
        }
        if (this.clientVersion == null) {
          missing.append(" clientVersion");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_DeviceContext(
          this.timeZone,
          this.buildId,
          this.clientId,
          this.clientVersion,
          this.userAgent);
    }
  }

}
