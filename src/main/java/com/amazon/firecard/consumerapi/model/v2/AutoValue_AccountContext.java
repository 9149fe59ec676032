/*
 * Holds two required strings, country of residence and preferred marketplace, in an object that
 * cannot change after it is built. The constructor is private, so instances come only from the
 * nested Builder. The Builder rejects null in each setter, and build checks that both values were
 * set. Every instance therefore has two non-null fields, and equals, hashCode and toString call
 * methods on them with no null checks.
 */
package com.amazon.firecard.consumerapi.model.v2;

import com.fasterxml.jackson.annotation.JsonProperty;

final class AutoValue_AccountContext extends AccountContext {

  private final String countryOfResidence;
  private final String preferredMarketplace;

  private AutoValue_AccountContext(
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
    return "AccountContext{"
        + "countryOfResidence=" + countryOfResidence + ", "
        + "preferredMarketplace=" + preferredMarketplace
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any AccountContext can match, not only this class, because the other side's values are read
    // through its accessors.
    if (o instanceof AccountContext) {
      AccountContext that = (AccountContext) o;
      return (this.countryOfResidence.equals(that.countryOfResidence()))
           && (this.preferredMarketplace.equals(that.preferredMarketplace()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each field is folded in by multiplying by 1000003 and then XOR-ing in its hash, and int
    // overflow wraps silently. For example, the first step gives 1 * 1000003 = 1000003, and XOR
    // with a field hash of 5 gives 1000006.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= countryOfResidence.hashCode();
    h$ *= 1000003;
    h$ ^= preferredMarketplace.hashCode();
    return h$;
  }

  static final class Builder implements AccountContext.Builder {
    private String countryOfResidence;
    private String preferredMarketplace;
    Builder() {
    }
    @Override
    public AccountContext.Builder countryOfResidence(String countryOfResidence) {
      // A null is refused here, when it is set, rather than waiting until build.
      if (countryOfResidence == null) {
        throw new NullPointerException("Null countryOfResidence");
      }
      this.countryOfResidence = countryOfResidence;
      return this;
    }
    @Override
    public AccountContext.Builder preferredMarketplace(String preferredMarketplace) {
      if (preferredMarketplace == null) {
        throw new NullPointerException("Null preferredMarketplace");
      }
      this.preferredMarketplace = preferredMarketplace;
      return this;
    }
    @Override
    public AccountContext build() {
      // Each unset property name is appended with a leading space, so one exception lists all of
      // them. If neither was set, the message is "Missing required properties: countryOfResidence
      // preferredMarketplace".
      String missing = "";
      if (this.countryOfResidence == null) {
        missing += " countryOfResidence";
      }
      if (this.preferredMarketplace == null) {
        missing += " preferredMarketplace";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_AccountContext(
          this.countryOfResidence,
          this.preferredMarketplace);
    }
  }

}
