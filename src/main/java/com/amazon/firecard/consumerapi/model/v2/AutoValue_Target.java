/*
 * Immutable value describing one target: a required targetId plus an optional caching policy, card
 * list, filter category trees, filter category rules, display properties and errors, each exposed
 * to JSON under its own name. Builder.build checks only targetId, so each of the six optional
 * fields may be null, and every comparison and hash step involving them is null-guarded. The lists
 * and the display property map are kept as the references passed in, so a Target stays unchanged
 * only while those collections do.
 */
package com.amazon.firecard.consumerapi.model.v2;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

final class AutoValue_Target extends Target {

  private final String targetId;

  @Nullable
  private final CachingPolicy cachingPolicy;

  @Nullable
  private final List<CloudCard> cards;

  @Nullable
  private final List<FilterCategory> filterCategories;

  @Nullable
  private final List<FilterCategoryRule> filterCategoryRules;

  @Nullable
  private final Map<String, Object> displayProperties;

  @Nullable
  private final List<ErrorInfo> errors;

  /**
   * Private, so Builder.build is the only caller, and only after it has confirmed targetId is set;
   * the argument order there must match this parameter order.
   */
  private AutoValue_Target(
      String targetId,
      @Nullable CachingPolicy cachingPolicy,
      @Nullable List<CloudCard> cards,
      @Nullable List<FilterCategory> filterCategories,
      @Nullable List<FilterCategoryRule> filterCategoryRules,
      @Nullable Map<String, Object> displayProperties,
      @Nullable List<ErrorInfo> errors) {
    this.targetId = targetId;
    this.cachingPolicy = cachingPolicy;
    this.cards = cards;
    this.filterCategories = filterCategories;
    this.filterCategoryRules = filterCategoryRules;
    this.displayProperties = displayProperties;
    this.errors = errors;
  }

  @JsonProperty("targetId")
  @Override
  public String targetId() {
    return targetId;
  }

  @JsonProperty("cachingPolicy")
  @Nullable
  @Override
  public CachingPolicy cachingPolicy() {
    return cachingPolicy;
  }

  @JsonProperty("cards")
  @Nullable
  @Override
  public List<CloudCard> cards() {
    return cards;
  }

  @JsonProperty("filterCategories")
  @Nullable
  @Override
  public List<FilterCategory> filterCategories() {
    return filterCategories;
  }

  @JsonProperty("filterCategoryRules")
  @Nullable
  @Override
  public List<FilterCategoryRule> filterCategoryRules() {
    return filterCategoryRules;
  }

  /**
   * Values are typed Object, so equality and hashing of this map, and thus of the whole Target,
   * depend on the equals and hashCode of whatever value types were stored.
   */
  @JsonProperty("displayProperties")
  @Nullable
  @Override
  public Map<String, Object> displayProperties() {
    return displayProperties;
  }

  @JsonProperty("errors")
  @Nullable
  @Override
  public List<ErrorInfo> errors() {
    return errors;
  }

  /**
   * Unset optional fields print as "null", and nested values print through their own toString, so
   * a long card list makes this string long.
   */
  @Override
  public String toString() {
    return "Target{"
        + "targetId=" + targetId + ", "
        + "cachingPolicy=" + cachingPolicy + ", "
        + "cards=" + cards + ", "
        + "filterCategories=" + filterCategories + ", "
        + "filterCategoryRules=" + filterCategoryRules + ", "
        + "displayProperties=" + displayProperties + ", "
        + "errors=" + errors
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Compares with any Target implementation through its accessors; a null optional field matches
    // only a null field on the other side, so an empty list and an unset list are not equal.
    if (o instanceof Target) {
      Target that = (Target) o;
      return (this.targetId.equals(that.targetId()))
           && (this.cachingPolicy == null ? that.cachingPolicy() == null : this.cachingPolicy.equals(that.cachingPolicy()))
           && (this.cards == null ? that.cards() == null : this.cards.equals(that.cards()))
           && (this.filterCategories == null ? that.filterCategories() == null : this.filterCategories.equals(that.filterCategories()))
           && (this.filterCategoryRules == null ? that.filterCategoryRules() == null : this.filterCategoryRules.equals(that.filterCategoryRules()))
           && (this.displayProperties == null ? that.displayProperties() == null : this.displayProperties.equals(that.displayProperties()))
           && (this.errors == null ? that.errors() == null : this.errors.equals(that.errors()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Same fold as the other value types over all seven fields in declaration order; with only
    // targetId set, the last six steps each multiply by 1000003 and XOR 0.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= targetId.hashCode();
    h$ *= 1000003;
    h$ ^= (cachingPolicy == null) ? 0 : cachingPolicy.hashCode();
    h$ *= 1000003;
    h$ ^= (cards == null) ? 0 : cards.hashCode();
    h$ *= 1000003;
    h$ ^= (filterCategories == null) ? 0 : filterCategories.hashCode();
    h$ *= 1000003;
    h$ ^= (filterCategoryRules == null) ? 0 : filterCategoryRules.hashCode();
    h$ *= 1000003;
    h$ ^= (displayProperties == null) ? 0 : displayProperties.hashCode();
    h$ *= 1000003;
    h$ ^= (errors == null) ? 0 : errors.hashCode();
    return h$;
  }

  static final class Builder implements Target.Builder {
    private String targetId;
    private CachingPolicy cachingPolicy;
    private List<CloudCard> cards;
    private List<FilterCategory> filterCategories;
    private List<FilterCategoryRule> filterCategoryRules;
    private Map<String, Object> displayProperties;
    private List<ErrorInfo> errors;
    Builder() {
    }
    @Override
    public Target.Builder targetId(String targetId) {
      // targetId is the only setter that rejects null; the six optional setters accept null, which
      // clears any value set earlier.
      if (targetId == null) {
        throw new NullPointerException("Null targetId");
      }
      this.targetId = targetId;
      return this;
    }
    @Override
    public Target.Builder cachingPolicy(@Nullable CachingPolicy cachingPolicy) {
      this.cachingPolicy = cachingPolicy;
      return this;
    }
    @Override
    public Target.Builder cards(@Nullable List<CloudCard> cards) {
      this.cards = cards;
      return this;
    }
    @Override
    public Target.Builder filterCategories(@Nullable List<FilterCategory> filterCategories) {
      this.filterCategories = filterCategories;
      return this;
    }
    @Override
    public Target.Builder filterCategoryRules(@Nullable List<FilterCategoryRule> filterCategoryRules) {
      this.filterCategoryRules = filterCategoryRules;
      return this;
    }
    @Override
    public Target.Builder displayProperties(@Nullable Map<String, Object> displayProperties) {
      this.displayProperties = displayProperties;
      return this;
    }
    @Override
    public Target.Builder errors(@Nullable List<ErrorInfo> errors) {
      this.errors = errors;
      return this;
    }
    @Override
    public Target build() {
      // Only targetId is required, so a failed build always reports "Missing required properties:
      // targetId".
      if (this.targetId == null) {
        String missing = " targetId";
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_Target(
          this.targetId,
          this.cachingPolicy,
          this.cards,
          this.filterCategories,
          this.filterCategoryRules,
          this.displayProperties,
          this.errors);
    }
  }

}
