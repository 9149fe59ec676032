/*
 * Holds an immutable AccountLocationContext with two required strings, country of residence and
 * preferred marketplace. Each Builder setter rejects null at once, and build throws
 * IllegalStateException if a setter was never called, so every instance has two non-null fields.
 * equals and hashCode depend on that and dereference the fields without null checks. equals
 * accepts any AccountLocationContext and reads the other side through its accessors, so it does
 * not require the same concrete class.
 */
package com.amazon.firecard.consumerapi.model.v1;

import com.fasterxml.jackson.annotation.JsonProperty;

final class AutoValue_AccountLocationContext extends AccountLocationContext {

  private final String countryOfResidence;
  private final String preferredMarketplace;

  /**
   * Private, so instances come only from Builder.build, which has already checked both values.
   */
  private AutoValue_AccountLocationContext(
      String countryOfResidence,
      String preferredMarketplace) {
    this.countryOfResidence = countryOfResidence;
    this.preferredMarketplace = preferredMarketplace;
  }

  @JsonProperty("countryOfResidence")
  @Override
  public String countryOfResidence() {
    return countryOfResidence;
  }

  @JsonProperty("preferredMarketplace")
  @Override
  public String preferredMarketplace() {
    return preferredMarketplace;
  }

  @Override
  public String toString() {
    return "AccountLocationContext{"
        + "countryOfResidence=" + countryOfResidence + ", "
        + "preferredMarketplace=" + preferredMarketplace
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof AccountLocationContext) {
      AccountLocationContext that = (AccountLocationContext) o;
      // Both fields are non-null because the builder guarantees it, so calling equals on them
      // directly cannot throw.
      return (this.countryOfResidence.equals(that.countryOfResidence()))
           && (this.preferredMarketplace.equals(that.preferredMarketplace()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each field's hash is mixed in after multiplying by 1000003, with int overflow wrapping
    // around, so swapping the two values generally changes the result.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= countryOfResidence.hashCode();
    h$ *= 1000003;
    h$ ^= preferredMarketplace.hashCode();
    return h$;
  }

  static final class Builder implements AccountLocationContext.Builder {
    private String countryOfResidence;
    private String preferredMarketplace;
    @Override
    public AccountLocationContext.Builder countryOfResidence(String countryOfResidence) {
      // Rejecting null here means build's check only catches setters that were never called.
      if (countryOfResidence == null) {
        throw new NullPointerException("Null countryOfResidence");
      }
      this.countryOfResidence = countryOfResidence;
      return this;
    }
    @Override
    public AccountLocationContext.Builder preferredMarketplace(String preferredMarketplace) {
      if (preferredMarketplace == null) {
        throw new NullPointerException("Null preferredMarketplace");
      }
      this.preferredMarketplace = preferredMarketplace;
      return this;
    }
    @Override
    public AccountLocationContext build() {
      // Names every missing property. For example, a builder with neither setter called throws
      // "Missing required properties: countryOfResidence preferredMarketplace".
      if (this.countryOfResidence == null
          || this.preferredMarketplace == null) {
        StringBuilder missing = new StringBuilder();
        if (this.countryOfResidence == null) {
          missing.append(" countryOfResidence");
        }
        if (this.preferredMarketplace == null) {
          missing.append(" preferredMarketplace");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_AccountLocationContext(
          this.countryOfResidence,
          this.preferredMarketplace);
    }
  }

}
