/*
 * Immutable value carrying one required Boolean, isRecommendationEnabled, exposed to JSON under
 * that name. Its Builder refuses null both at the setter and at build, so the field is never null
 * and equals and hashCode call it without a guard.
 */
package com.amazon.firecard.consumerapi.model.v2;

import com.fasterxml.jackson.annotation.JsonProperty;

final class AutoValue_SettingsContext extends SettingsContext {

  private final Boolean isRecommendationEnabled;

  private AutoValue_SettingsContext(
      Boolean isRecommendationEnabled) {
    this.isRecommendationEnabled = isRecommendationEnabled;
  }

  @JsonProperty("isRecommendationEnabled")
  @Override
  public Boolean isRecommendationEnabled() {
    return isRecommendationEnabled;
  }

  @Override
  public String toString() {
    return "SettingsContext{"
        + "isRecommendationEnabled=" + isRecommendationEnabled
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof SettingsContext) {
      SettingsContext that = (SettingsContext) o;
      return (this.isRecommendationEnabled.equals(that.isRecommendationEnabled()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // With one field the hash is 1000003 XOR the Boolean's hash, so TRUE (hash 1231) gives 1001100
    // and FALSE (hash 1237) gives 1001110.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= isRecommendationEnabled.hashCode();
    return h$;
  }

  static final class Builder implements SettingsContext.Builder {
    private Boolean isRecommendationEnabled;
    Builder() {
    }
    @Override
    public SettingsContext.Builder isRecommendationEnabled(Boolean isRecommendationEnabled) {
      if (isRecommendationEnabled == null) {
        throw new NullPointerException("Null isRecommendationEnabled");
      }
      this.isRecommendationEnabled = isRecommendationEnabled;
      return this;
    }
    @Override
    public SettingsContext build() {
      // Only reached when the setter was never called, since the setter itself rejects null; the
      // message is then "Missing required properties: isRecommendationEnabled".
      if (this.isRecommendationEnabled == null) {
        String missing = " isRecommendationEnabled";
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_SettingsContext(
          this.isRecommendationEnabled);
    }
  }

}
