/*
 * Immutable wrapper around a required list of RecentlyUsedItem, created only through the nested
 * Builder, which refuses a null list. Equality and hash follow List.equals and List.hashCode, so
 * two contexts match when their lists hold equal items in the same order.
 */
package com.amazon.firecard.consumerapi.model.v1;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

final class AutoValue_RecencyContext extends RecencyContext {

  private final List<RecentlyUsedItem> recencyList;

  private AutoValue_RecencyContext(
      List<RecentlyUsedItem> recencyList) {
    // The list is kept by reference, not copied, and an empty list is allowed.
    this.recencyList = recencyList;
  }

  @JsonProperty("recencyList")
  @Override
  public List<RecentlyUsedItem> recencyList() {
    return recencyList;
  }

  @Override
  public String toString() {
    return "RecencyContext{"
        + "recencyList=" + recencyList
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof RecencyContext) {
      RecencyContext that = (RecencyContext) o;
      return (this.recencyList.equals(that.recencyList()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    // Gives 1000003 XOR the list's hash; an empty list has hash 1, so the result is 1000002.
    h$ ^= recencyList.hashCode();
    return h$;
  }

  static final class Builder implements RecencyContext.Builder {
    private List<RecentlyUsedItem> recencyList;
    Builder() {
    }
    @Override
    public RecencyContext.Builder recencyList(List<RecentlyUsedItem> recencyList) {
      if (recencyList == null) {
        throw new NullPointerException("Null recencyList");
      }
      this.recencyList = recencyList;
      return this;
    }
    @Override
    public RecencyContext build() {
      // Reached only when recencyList() was never called on this builder.
      if (this.recencyList == null) {
        StringBuilder missing = new StringBuilder();
        if (this.recencyList == null) {
          missing.append(" recencyList");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_RecencyContext(
          this.recencyList);
    }
  }

}
