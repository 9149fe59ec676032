/*
 * Wraps a single required locale string as an immutable value that Jackson serializes under the
 * property locale. The Builder rejects null in its setter, and build() throws
 * IllegalStateException if locale was never set. As a result, a built instance always carries the
 * non-null locale that equals, hashCode and toString dereference.
 */
package com.amazon.firecard.consumerapi.model.v2;

import com.fasterxml.jackson.annotation.JsonProperty;

final class AutoValue_LocaleContext extends LocaleContext {

  private final String locale;

  private AutoValue_LocaleContext(
      String locale) {
    this.locale = locale;
  }

  @JsonProperty("locale")
  @Override
  public String locale() {
    return locale;
  }

  @Override
  public String toString() {
    return "LocaleContext{"
        + "locale=" + locale
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof LocaleContext) {
      LocaleContext that = (LocaleContext) o;
      return (this.locale.equals(that.locale()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    // Following the fold used by the other value classes, h$ is 1000003 XOR the locale hash.
    h$ ^= locale.hashCode();
    return h$;
  }

  static final class Builder implements LocaleContext.Builder {
    private String locale;
    Builder() {
    }
    @Override
    public LocaleContext.Builder locale(String locale) {
      if (locale == null) {
        throw new NullPointerException("Null locale");
      }
      this.locale = locale;
      return this;
    }
    @Override
    public LocaleContext build() {
      // With one property the outer and inner checks coincide; the message becomes "Missing
      // required properties: locale".
      if (this.locale == null) {
        StringBuilder missing = new StringBuilder();
        if (this.locale == null) {
          missing.append(" locale");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_LocaleContext(
          this.locale);
    }
  }

}
