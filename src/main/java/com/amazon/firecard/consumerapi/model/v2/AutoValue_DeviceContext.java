/*
 * Holds an immutable description of the calling device and client, with three required strings and
 * three optional values. Each accessor carries a Jackson property name equal to its own name. The
 * nested Builder collects values through chained setters, and build() checks the three required
 * strings before calling the private constructor. equals and hashCode cover the same six fields in
 * the same order.
 */
package com.amazon.firecard.consumerapi.model.v2;

import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.Nullable;

final class AutoValue_DeviceContext extends DeviceContext {

  private final String buildId;

  private final String clientId;

  private final String clientVersion;

  @Nullable
  private final String userAgent;

  @Nullable
  private final Boolean isKetEnabled;

  @Nullable
  private final String deviceDescriptorId;

  /**
   * Does no checks of its own; build() is the only caller and has already made sure the three
   * required strings are non-null.
   */
  private AutoValue_DeviceContext(
      String buildId,
      String clientId,
      String clientVersion,
      @Nullable String userAgent,
      @Nullable Boolean isKetEnabled,
      @Nullable String deviceDescriptorId) {
    this.buildId = buildId;
    this.clientId = clientId;
    this.clientVersion = clientVersion;
    this.userAgent = userAgent;
    this.isKetEnabled = isKetEnabled;
    this.deviceDescriptorId = deviceDescriptorId;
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
  @Override
  @Nullable
  public String userAgent() {
    return userAgent;
  }

  @JsonProperty("isKetEnabled")
  @Override
  @Nullable
  public Boolean isKetEnabled() {
    return isKetEnabled;
  }

  @JsonProperty("deviceDescriptorId")
  @Override
  @Nullable
  public String deviceDescriptorId() {
    return deviceDescriptorId;
  }

  @Override
  public String toString() {
    return "DeviceContext{"
        + "buildId=" + buildId + ", "
        + "clientId=" + clientId + ", "
        + "clientVersion=" + clientVersion + ", "
        + "userAgent=" + userAgent + ", "
        + "isKetEnabled=" + isKetEnabled + ", "
        + "deviceDescriptorId=" + deviceDescriptorId
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof DeviceContext) {
      DeviceContext that = (DeviceContext) o;
      // Matches any DeviceContext, not only this class; the required strings are compared
      // directly, and the three nullable fields match when both sides are null.
      return (this.buildId.equals(that.buildId()))
           && (this.clientId.equals(that.clientId()))
           && (this.clientVersion.equals(that.clientVersion()))
           && (this.userAgent == null ? that.userAgent() == null : this.userAgent.equals(that.userAgent()))
           && (this.isKetEnabled == null ? that.isKetEnabled() == null : this.isKetEnabled.equals(that.isKetEnabled()))
           && (this.deviceDescriptorId == null ? that.deviceDescriptorId() == null : this.deviceDescriptorId.equals(that.deviceDescriptorId()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Multiplies by 1000003 and XORs in each field's hash in declaration order, with a null
    // optional field adding 0.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= buildId.hashCode();
    h$ *= 1000003;
    h$ ^= clientId.hashCode();
    h$ *= 1000003;
    h$ ^= clientVersion.hashCode();
    h$ *= 1000003;
    h$ ^= (userAgent == null) ? 0 : userAgent.hashCode();
    h$ *= 1000003;
    h$ ^= (isKetEnabled == null) ? 0 : isKetEnabled.hashCode();
    h$ *= 1000003;
    h$ ^= (deviceDescriptorId == null) ? 0 : deviceDescriptorId.hashCode();
    return h$;
  }

  /**
   * Every field here is a reference type, so a null check in build() is enough to detect an unset
   * value and no flag bits are needed.
   */
  static final class Builder implements DeviceContext.Builder {
    private String buildId;
    private String clientId;
    private String clientVersion;
    private String userAgent;
    private Boolean isKetEnabled;
    private String deviceDescriptorId;
    Builder() {
    }
    @Override
    public DeviceContext.Builder buildId(String buildId) {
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
      this.userAgent = userAgent;
      return this;
    }
    @Override
    public DeviceContext.Builder isKetEnabled(@Nullable Boolean isKetEnabled) {
      this.isKetEnabled = isKetEnabled;
      return this;
    }
    @Override
    public DeviceContext.Builder deviceDescriptorId(@Nullable String deviceDescriptorId) {
      this.deviceDescriptorId = deviceDescriptorId;
      return this;
    }
    @Override
    public DeviceContext build() {
      // Any null among the three required strings takes the error path; with only clientVersion
      // unset, the message is "Missing required properties: clientVersion".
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
      // Builds a new instance from the current builder state; the optional fields pass through
      // unchanged, including nulls.
      return new AutoValue_DeviceContext(
          this.buildId,
          this.clientId,
          this.clientVersion,
          this.userAgent,
          this.isKetEnabled,
          this.deviceDescriptorId);
    }
  }

}
