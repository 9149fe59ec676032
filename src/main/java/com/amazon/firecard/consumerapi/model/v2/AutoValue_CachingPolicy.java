/*
 * Holds caching settings that cannot change after they are built: a required Long ttl and an
 * optional map of invalidation contexts. The Builder refuses a null ttl in its setter and checks
 * again in build that ttl was set. The map may be left unset or set to null. equals, hashCode and
 * toString therefore null-check only the map.
 */
package com.amazon.firecard.consumerapi.model.v2;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

import javax.annotation.Nullable;

final class AutoValue_CachingPolicy extends CachingPolicy {

  private final Long ttl;
  private final @Nullable Map<String, String> invalidationContexts;

  private AutoValue_CachingPolicy(
      Long ttl,
      @Nullable Map<String, String> invalidationContexts) {
    this.ttl = ttl;
    // The map reference is stored as given, with no copy. Equality and the hash follow whatever
    // entries that map holds at the time they are called.
    this.invalidationContexts = invalidationContexts;
  }

  @JsonProperty("ttl")
  @Override
  public Long ttl() {
    return ttl;
  }

  @JsonProperty("invalidationContexts")
  @Override
  @Nullable public Map<String, String> invalidationContexts() {
    return invalidationContexts;
  }

  @Override
  public String toString() {
    return "CachingPolicy{"
        + "ttl=" + ttl + ", "
        + "invalidationContexts=" + invalidationContexts
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof CachingPolicy) {
      CachingPolicy that = (CachingPolicy) o;
      // ttl is compared with Long.equals, which compares values, so 300L matches another 300L even
      // when they are distinct objects. The maps are compared entry by entry under Map.equals.
      return (this.ttl.equals(that.ttl()))
           && ((this.invalidationContexts == null) ? (that.invalidationContexts() == null) : this.invalidationContexts.equals(that.invalidationContexts()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= ttl.hashCode();
    h$ *= 1000003;
    // An absent map adds 0 here, after the multiply step.
    h$ ^= (invalidationContexts == null) ? 0 : invalidationContexts.hashCode();
    return h$;
  }

  static final class Builder implements CachingPolicy.Builder {
    private Long ttl;
    private Map<String, String> invalidationContexts;
    Builder() {
    }
    @Override
    public CachingPolicy.Builder ttl(Long ttl) {
      if (ttl == null) {
        throw new NullPointerException("Null ttl");
      }
      this.ttl = ttl;
      return this;
    }
    @Override
    public CachingPolicy.Builder invalidationContexts(@Nullable Map<String, String> invalidationContexts) {
      // Passing null leaves the map absent and does not fail at build.
      this.invalidationContexts = invalidationContexts;
      return this;
    }
    @Override
    public CachingPolicy build() {
      String missing = "";
      if (this.ttl == null) {
        missing += " ttl";
      }
      // ttl is the only required property, so the only possible message is "Missing required
      // properties: ttl".
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_CachingPolicy(
          this.ttl,
          this.invalidationContexts);
    }
  }

}
