/*
 * Holds an immutable parental control state: two required Boolean flags and an optional list of
 * blocked content types, each exposed to Jackson under its property name. The Builder enforces
 * non-null for both flags in the setters and again in build(), while blockedContentTypes may stay
 * null. equals and hashCode treat the flags as always present but guard the optional list. So a
 * context without the list equals only another context whose list is also null.
 */
package com.amazon.firecard.consumerapi.model.v2;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import javax.annotation.Nullable;

final class AutoValue_ParentalControlContext extends ParentalControlContext {

  /**
   * Boxed Boolean but never null in a built instance, because its setter and build() both refuse a
   * missing flag.
   */
  private final Boolean isEnabled;

  private final Boolean isMatureContentBlocked;

  /**
   * The only optional field; it may be null, and equals and hashCode check for that before using
   * it.
   */
  @Nullable
  private final List<String> blockedContentTypes;

  private AutoValue_ParentalControlContext(
      Boolean isEnabled,
      Boolean isMatureContentBlocked,
      @Nullable List<String> blockedContentTypes) {
    this.isEnabled = isEnabled;
    this.isMatureContentBlocked = isMatureContentBlocked;
    this.blockedContentTypes = blockedContentTypes;
  }

  @JsonProperty("isEnabled")
  @Override
  public Boolean isEnabled() {
    return isEnabled;
  }

  @JsonProperty("isMatureContentBlocked")
  @Override
  public Boolean isMatureContentBlocked() {
    return isMatureContentBlocked;
  }

  @JsonProperty("blockedContentTypes")
  @Nullable
  @Override
  public List<String> blockedContentTypes() {
    return blockedContentTypes;
  }

  @Override
  public String toString() {
    return "ParentalControlContext{"
        + "isEnabled=" + isEnabled + ", "
        + "isMatureContentBlocked=" + isMatureContentBlocked + ", "
        + "blockedContentTypes=" + blockedContentTypes
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ParentalControlContext) {
      ParentalControlContext that = (ParentalControlContext) o;
      // The flags are compared with Boolean.equals; the ternary keeps a null list from throwing,
      // so null matches only null and otherwise List.equals decides.
      return (this.isEnabled.equals(that.isEnabled()))
           && (this.isMatureContentBlocked.equals(that.isMatureContentBlocked()))
           && ((this.blockedContentTypes == null) ? (that.blockedContentTypes() == null) : this.blockedContentTypes.equals(that.blockedContentTypes()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= isEnabled.hashCode();
    h$ *= 1000003;
    h$ ^= isMatureContentBlocked.hashCode();
    h$ *= 1000003;
    // A null list contributes 0, which leaves h$ unchanged by this XOR.
    h$ ^= (blockedContentTypes == null) ? 0 : blockedContentTypes.hashCode();
    return h$;
  }

  static final class Builder implements ParentalControlContext.Builder {
    private Boolean isEnabled;
    private Boolean isMatureContentBlocked;
    private List<String> blockedContentTypes;
    Builder() {
    }
    @Override
    public ParentalControlContext.Builder isEnabled(Boolean isEnabled) {
      if (isEnabled == null) {
        throw new NullPointerException("Null isEnabled");
      }
      this.isEnabled = isEnabled;
      return this;
    }
    @Override
    public ParentalControlContext.Builder isMatureContentBlocked(Boolean isMatureContentBlocked) {
      if (isMatureContentBlocked == null) {
        throw new NullPointerException("Null isMatureContentBlocked");
      }
      this.isMatureContentBlocked = isMatureContentBlocked;
      return this;
    }
    /**
     * No null check here, unlike the flag setters, so passing null clears any list set earlier.
     */
    @Override
    public ParentalControlContext.Builder blockedContentTypes(@Nullable List<String> blockedContentTypes) {
      this.blockedContentTypes = blockedContentTypes;
      return this;
    }
    @Override
    public ParentalControlContext build() {
      // blockedContentTypes is left out of this check, so a context with just the two flags
      // builds; with only isEnabled set, the message is "Missing required properties:
      // isMatureContentBlocked".
      if (this.isEnabled == null
          || this.isMatureContentBlocked == null) {
        StringBuilder missing = new StringBuilder();
        if (this.isEnabled == null) {
          missing.append(" isEnabled");
        }
        if (this.isMatureContentBlocked == null) {
          missing.append(" isMatureContentBlocked");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_ParentalControlContext(
          this.isEnabled,
          this.isMatureContentBlocked,
          this.blockedContentTypes);
    }
  }

}
