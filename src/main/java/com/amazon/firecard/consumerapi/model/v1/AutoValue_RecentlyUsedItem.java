/*
 * Immutable pair of required strings, id and type, for one recently used item; it is the element
 * type of RecencyContext's list. It is made through the nested Builder, which refuses null in each
 * setter and checks both fields again in build().
 */
package com.amazon.firecard.consumerapi.model.v1;

import com.fasterxml.jackson.annotation.JsonProperty;

final class AutoValue_RecentlyUsedItem extends RecentlyUsedItem {

  private final String id;

  private final String type;

  private AutoValue_RecentlyUsedItem(
      String id,
      String type) {
    this.id = id;
    this.type = type;
  }

  @JsonProperty("id")
  @Override
  public String id() {
    return id;
  }

  @JsonProperty("type")
  @Override
  public String type() {
    return type;
  }

  @Override
  public String toString() {
    return "RecentlyUsedItem{"
        + "id=" + id + ", "
        + "type=" + type
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof RecentlyUsedItem) {
      RecentlyUsedItem that = (RecentlyUsedItem) o;
      // Both fields are compared by equals without null tests because build() guarantees them; any
      // RecentlyUsedItem with equal accessor values matches.
      return (this.id.equals(that.id()))
           && (this.type.equals(that.type()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Two rounds of multiply-by-1000003 and XOR. id is mixed in first, so swapping the id and type
    // values generally changes the hash.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= id.hashCode();
    h$ *= 1000003;
    h$ ^= type.hashCode();
    return h$;
  }

  static final class Builder implements RecentlyUsedItem.Builder {
    private String id;
    private String type;
    Builder() {
    }
    @Override
    public RecentlyUsedItem.Builder id(String id) {
      if (id == null) {
        throw new NullPointerException("Null id");
      }
      this.id = id;
      return this;
    }
    @Override
    public RecentlyUsedItem.Builder type(String type) {
      if (type == null) {
        throw new NullPointerException("Null type");
      }
      this.type = type;
      return this;
    }
    @Override
    public RecentlyUsedItem build() {
      // With neither field set, the message reads "Missing required properties: id type".
      if (this.id == null
          || this.type == null) {
        StringBuilder missing = new StringBuilder();
        if (this.id == null) {
          missing.append(" id");
        }
        if (this.type == null) {
          missing.append(" type");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_RecentlyUsedItem(
          this.id,
          this.type);
    }
  }

}
