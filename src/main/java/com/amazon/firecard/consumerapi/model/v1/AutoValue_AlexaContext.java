/*
 * Holds an immutable AlexaContext made of a Boolean wakeword-enabled flag and a wakeword name,
 * both required. The Builder rejects null in each setter, and build throws IllegalStateException
 * naming any property left unset, so both fields are always non-null. equals, hashCode and
 * toString rely on that, and equals compares against any AlexaContext through its accessors.
 */
package com.amazon.firecard.consumerapi.model.v1;

import com.fasterxml.jackson.annotation.JsonProperty;

final class AutoValue_AlexaContext extends AlexaContext {

  private final Boolean wakewordEnabled;
  private final String wakeword;

  private AutoValue_AlexaContext(
      Boolean wakewordEnabled,
      String wakeword) {
    this.wakewordEnabled = wakewordEnabled;
    this.wakeword = wakeword;
  }

  @JsonProperty("wakewordEnabled")
  @Override
  public Boolean wakewordEnabled() {
    return wakewordEnabled;
  }

  @JsonProperty("wakeword")
  @Override
  public String wakeword() {
    return wakeword;
  }

  @Override
  public String toString() {
    return "AlexaContext{"
        + "wakewordEnabled=" + wakewordEnabled + ", "
        + "wakeword=" + wakeword
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof AlexaContext) {
      AlexaContext that = (AlexaContext) o;
      // Boolean.equals compares values, so two distinct Boolean objects holding true are equal.
      return (this.wakewordEnabled.equals(that.wakewordEnabled()))
           && (this.wakeword.equals(that.wakeword()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    // Boolean.hashCode is 1231 for true and 1237 for false, so the flag alone changes the hash.
    h$ ^= wakewordEnabled.hashCode();
    h$ *= 1000003;
    h$ ^= wakeword.hashCode();
    return h$;
  }

  static final class Builder implements AlexaContext.Builder {
    private Boolean wakewordEnabled;
    private String wakeword;
    @Override
    public AlexaContext.Builder wakewordEnabled(Boolean wakewordEnabled) {
      // The flag is a boxed Boolean, and null is refused so that build can treat null as meaning
      // "never set".
      if (wakewordEnabled == null) {
        throw new NullPointerException("Null wakewordEnabled");
      }
      this.wakewordEnabled = wakewordEnabled;
      return this;
    }
    @Override
    public AlexaContext.Builder wakeword(String wakeword) {
      if (wakeword == null) {
        throw new NullPointerException("Null wakeword");
      }
      this.wakeword = wakeword;
      return this;
    }
    @Override
    public AlexaContext build() {
      // If only wakeword was set, this throws "Missing required properties: wakewordEnabled".
      if (this.wakewordEnabled == null
          || this.wakeword == null) {
        StringBuilder missing = new StringBuilder();
        if (this.wakewordEnabled == null) {
          missing.append(" wakewordEnabled");
        }
        if (this.wakeword == null) {
          missing.append(" wakeword");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_AlexaContext(
          this.wakewordEnabled,
          this.wakeword);
    }
  }

}
