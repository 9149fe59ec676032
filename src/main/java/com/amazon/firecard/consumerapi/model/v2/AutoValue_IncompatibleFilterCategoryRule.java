/*
 * Holds an immutable rule made of an integer apply order, a list of filter ids and a list of
 * incompatible filter category ids, exposed to Jackson under those property names. The rule is
 * built through the nested Builder, which requires all three values before build() succeeds. The
 * Builder keeps the order boxed so that it can detect when no order was given. equals compares
 * applyOrder by value and both lists through List.equals, and hashCode mixes the same three
 * values.
 */
package com.amazon.firecard.consumerapi.model.v2;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

final class AutoValue_IncompatibleFilterCategoryRule extends IncompatibleFilterCategoryRule {

  /**
   * Stored as a primitive, so a built rule always has a concrete order; the Builder tracks
   * separately whether it was set.
   */
  private final int applyOrder;

  private final List<String> filterIds;

  private final List<String> incompatibleFilterCategoryIds;

  private AutoValue_IncompatibleFilterCategoryRule(
      int applyOrder,
      List<String> filterIds,
      List<String> incompatibleFilterCategoryIds) {
    this.applyOrder = applyOrder;
    this.filterIds = filterIds;
    this.incompatibleFilterCategoryIds = incompatibleFilterCategoryIds;
  }

  @JsonProperty("applyOrder")
  @Override
  public int applyOrder() {
    return applyOrder;
  }

  @JsonProperty("filterIds")
  @Override
  public List<String> filterIds() {
    return filterIds;
  }

  @JsonProperty("incompatibleFilterCategoryIds")
  @Override
  public List<String> incompatibleFilterCategoryIds() {
    return incompatibleFilterCategoryIds;
  }

  @Override
  public String toString() {
    return "IncompatibleFilterCategoryRule{"
        + "applyOrder=" + applyOrder + ", "
        + "filterIds=" + filterIds + ", "
        + "incompatibleFilterCategoryIds=" + incompatibleFilterCategoryIds
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof IncompatibleFilterCategoryRule) {
      IncompatibleFilterCategoryRule that = (IncompatibleFilterCategoryRule) o;
      // Compared with == because it is a primitive int; the two lists follow List.equals, which
      // depends on element order.
      return (this.applyOrder == that.applyOrder())
           && (this.filterIds.equals(that.filterIds()))
           && (this.incompatibleFilterCategoryIds.equals(that.incompatibleFilterCategoryIds()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    // The int is XORed in directly as its own hash; for example, applyOrder 0 leaves h$ at 1000003
    // after this step.
    h$ ^= applyOrder;
    h$ *= 1000003;
    h$ ^= filterIds.hashCode();
    h$ *= 1000003;
    h$ ^= incompatibleFilterCategoryIds.hashCode();
    return h$;
  }

  static final class Builder implements IncompatibleFilterCategoryRule.Builder {
    /**
     * Boxed Integer so that null can mean "not yet set"; a primitive would default to 0, and
     * build() could not tell an omitted order from an explicit 0.
     */
    private Integer applyOrder;
    private List<String> filterIds;
    private List<String> incompatibleFilterCategoryIds;
    Builder() {
    }
    /**
     * Takes a primitive, so no null check is possible or needed; autoboxing fills the Integer
     * field.
     */
    @Override
    public IncompatibleFilterCategoryRule.Builder applyOrder(int applyOrder) {
      this.applyOrder = applyOrder;
      return this;
    }
    @Override
    public IncompatibleFilterCategoryRule.Builder filterIds(List<String> filterIds) {
      if (filterIds == null) {
        throw new NullPointerException("Null filterIds");
      }
      this.filterIds = filterIds;
      return this;
    }
    @Override
    public IncompatibleFilterCategoryRule.Builder incompatibleFilterCategoryIds(List<String> incompatibleFilterCategoryIds) {
      if (incompatibleFilterCategoryIds == null) {
        throw new NullPointerException("Null incompatibleFilterCategoryIds");
      }
      this.incompatibleFilterCategoryIds = incompatibleFilterCategoryIds;
      return this;
    }
    @Override
    public IncompatibleFilterCategoryRule build() {
      // Checks the boxed order along with the two lists; with only applyOrder set, the message is
      // "Missing required properties: filterIds incompatibleFilterCategoryIds".
      if (this.applyOrder == null
          || this.filterIds == null
          || this.incompatibleFilterCategoryIds == null) {
        StringBuilder missing = new StringBuilder();
        if (this.applyOrder == null) {
          missing.append(" applyOrder");
        }
        if (this.filterIds == null) {
          missing.append(" filterIds");
        }
        if (this.incompatibleFilterCategoryIds == null) {
          missing.append(" incompatibleFilterCategoryIds");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // this.applyOrder is unboxed here; the check above guarantees it is non-null, so unboxing
      // cannot throw.
      return new AutoValue_IncompatibleFilterCategoryRule(
          this.applyOrder,
          this.filterIds,
          this.incompatibleFilterCategoryIds);
    }
  }

}
