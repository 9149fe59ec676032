/*
 * Holds ads data that cannot change after it is built: three required values, an advertising ID
 * and two Boolean flags, plus an optional sisId that may be null. Instances come only from the
 * nested Builder. Its setters refuse null for the three required values, and build will not finish
 * until all three are set. This is why equals and hashCode use those three fields directly and
 * treat only sisId as possibly null.
 */
package com.amazon.firecard.consumerapi.model.v2;

import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.Nullable;

final class AutoValue_AdsContext extends AdsContext {

  private final String advertisingId;
  private final Boolean optOut;
  private final Boolean isDtcpEnabled;
  /**
   * This is the only field that may be null, because its setter accepts null and build never
   * checks it.
   */
  private final @Nullable String sisId;

  private AutoValue_AdsContext(
      String advertisingId,
      Boolean optOut,
      Boolean isDtcpEnabled,
      @Nullable String sisId) {
    this.advertisingId = advertisingId;
    this.optOut = optOut;
    this.isDtcpEnabled = isDtcpEnabled;
    this.sisId = sisId;
  }

  @JsonProperty("advertisingId")
  @Override
  public String advertisingId() {
    return advertisingId;
  }

  @JsonProperty("optOut")
  @Override
  public Boolean optOut() {
    return optOut;
  }

  @JsonProperty("isDtcpEnabled")
  @Override
  public Boolean isDtcpEnabled() {
    return isDtcpEnabled;
  }

  @JsonProperty("sisId")
  @Override
  @Nullable
  public String sisId() {
    return sisId;
  }

  @Override
  public String toString() {
    return "AdsContext{"
        + "advertisingId=" + advertisingId + ", "
        + "optOut=" + optOut + ", "
        + "isDtcpEnabled=" + isDtcpEnabled + ", "
        + "sisId=" + sisId
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof AdsContext) {
      AdsContext that = (AdsContext) o;
      // The flags are compared with Boolean.equals, so they match by value even when they are
      // different Boolean objects. A null sisId matches only another null sisId.
      return (this.advertisingId.equals(that.advertisingId()))
           && (this.optOut.equals(that.optOut()))
           && (this.isDtcpEnabled.equals(that.isDtcpEnabled()))
           && ((this.sisId == null) ? (that.sisId() == null) : this.sisId.equals(that.sisId()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= advertisingId.hashCode();
    h$ *= 1000003;
    h$ ^= optOut.hashCode();
    h$ *= 1000003;
    h$ ^= isDtcpEnabled.hashCode();
    h$ *= 1000003;
    // A null sisId adds 0 in the XOR step, so the multiply step still runs and the position of
    // each field in the hash stays fixed.
    h$ ^= (sisId == null) ? 0 : sisId.hashCode();
    return h$;
  }

  static final class Builder implements AdsContext.Builder {
    private String advertisingId;
    private Boolean optOut;
    private Boolean isDtcpEnabled;
    private String sisId;
    Builder() {
    }
    @Override
    public AdsContext.Builder advertisingId(String advertisingId) {
      if (advertisingId == null) {
        throw new NullPointerException("Null advertisingId");
      }
      this.advertisingId = advertisingId;
      return this;
    }
    @Override
    public AdsContext.Builder optOut(Boolean optOut) {
      if (optOut == null) {
        throw new NullPointerException("Null optOut");
      }
      this.optOut = optOut;
      return this;
    }
    @Override
    public AdsContext.Builder isDtcpEnabled(Boolean isDtcpEnabled) {
      if (isDtcpEnabled == null) {
        throw new NullPointerException("Null isDtcpEnabled");
      }
      this.isDtcpEnabled = isDtcpEnabled;
      return this;
    }
    /**
     * There is no null check here, so calling sisId(null) clears a value that was set earlier on
     * the same Builder.
     */
    @Override
    public AdsContext.Builder sisId(@Nullable String sisId) {
      this.sisId = sisId;
      return this;
    }
    @Override
    public AdsContext build() {
      // sisId is never listed as missing. If only advertisingId was set, the message is "Missing
      // required properties: optOut isDtcpEnabled".
      String missing = "";
      if (this.advertisingId == null) {
        missing += " advertisingId";
      }
      if (this.optOut == null) {
        missing += " optOut";
      }
      if (this.isDtcpEnabled == null) {
        missing += " isDtcpEnabled";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_AdsContext(
          this.advertisingId,
          this.optOut,
          this.isDtcpEnabled,
          this.sisId);
    }
  }

}
