/*
 * Holds an immutable id together with a list of child FilterCategoryId values, forming a tree of
 * ids that Jackson writes as id and itemIds. The nested Builder collects both values and rejects
 * null on each setter. build() throws IllegalStateException naming whichever values are still
 * unset, and only then calls the private constructor. Equality and hashing use both values through
 * the accessors, so two trees are equal when their ids match and their child lists match element
 * by element in order.
 */
package com.amazon.firecard.consumerapi.model.v2;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

final class AutoValue_FilterCategoryId extends FilterCategoryId {

  private final String id;

  private final List<FilterCategoryId> itemIds;

  private AutoValue_FilterCategoryId(
      String id,
      List<FilterCategoryId> itemIds) {
    this.id = id;
    this.itemIds = itemIds;
  }

  @JsonProperty("id")
  @Override
  public String id() {
    return id;
  }

  @JsonProperty("itemIds")
  @Override
  public List<FilterCategoryId> itemIds() {
    return itemIds;
  }

  @Override
  public String toString() {
    return "FilterCategoryId{"
        + "id=" + id + ", "
        + "itemIds=" + itemIds
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof FilterCategoryId) {
      FilterCategoryId that = (FilterCategoryId) o;
      // Recurses through itemIds, because List.equals calls equals on each child FilterCategoryId.
      return (this.id.equals(that.id()))
           && (this.itemIds.equals(that.itemIds()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Same multiply-then-XOR fold: h$ becomes 1000003 XOR the id hash, is multiplied by 1000003
    // again, then is XORed with the list hash.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= id.hashCode();
    h$ *= 1000003;
    h$ ^= itemIds.hashCode();
    return h$;
  }

  static final class Builder implements FilterCategoryId.Builder {
    private String id;
    private List<FilterCategoryId> itemIds;
    Builder() {
    }
    @Override
    public FilterCategoryId.Builder id(String id) {
      if (id == null) {
        throw new NullPointerException("Null id");
      }
      this.id = id;
      return this;
    }
    @Override
    public FilterCategoryId.Builder itemIds(List<FilterCategoryId> itemIds) {
      if (itemIds == null) {
        throw new NullPointerException("Null itemIds");
      }
      this.itemIds = itemIds;
      return this;
    }
    @Override
    public FilterCategoryId build() {
      // If neither value was set, the message is "Missing required properties: id itemIds".
      if (this.id == null
          || this.itemIds == null) {
        StringBuilder missing = new StringBuilder();
        if (this.id == null) {
          missing.append(" id");
        }
        if (this.itemIds == null) {
          missing.append(" itemIds");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_FilterCategoryId(
          this.id,
          this.itemIds);
    }
  }

}
