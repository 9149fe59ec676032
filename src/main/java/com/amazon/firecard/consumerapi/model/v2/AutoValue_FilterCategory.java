/*
 * Holds an immutable filter category: display text, filter type, id and a list of nested child
 * categories, which Jackson serializes under the names given on each accessor. Instances come only
 * from the nested Builder. Its setters reject null, and build() refuses to proceed until all four
 * properties are set, so every field of a built object is non-null. equals and hashCode read any
 * FilterCategory through its accessors and recurse into the items list, so nested categories
 * compare by structure.
 */
package com.amazon.firecard.consumerapi.model.v2;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

final class AutoValue_FilterCategory extends FilterCategory {

  private final String displayText;

  private final String filterType;

  private final String id;

  private final List<FilterCategory> items;

  /**
   * Private, so the Builder is the only way in; it relies on build() having already checked all
   * four arguments for null, and stores the items list reference as passed.
   */
  private AutoValue_FilterCategory(
      String displayText,
      String filterType,
      String id,
      List<FilterCategory> items) {
    this.displayText = displayText;
    this.filterType = filterType;
    this.id = id;
    this.items = items;
  }

  @JsonProperty("displayText")
  @Override
  public String displayText() {
    return displayText;
  }

  @JsonProperty("filterType")
  @Override
  public String filterType() {
    return filterType;
  }

  @JsonProperty("id")
  @Override
  public String id() {
    return id;
  }

  @JsonProperty("items")
  @Override
  public List<FilterCategory> items() {
    return items;
  }

  @Override
  public String toString() {
    return "FilterCategory{"
        + "displayText=" + displayText + ", "
        + "filterType=" + filterType + ", "
        + "id=" + id + ", "
        + "items=" + items
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof FilterCategory) {
      FilterCategory that = (FilterCategory) o;
      // Fields are dereferenced without null checks, which holds because build() never creates an
      // instance with a null property; the other side is read through accessors, so any
      // FilterCategory implementation with equal values matches.
      return (this.displayText.equals(that.displayText()))
           && (this.filterType.equals(that.filterType()))
           && (this.id.equals(that.id()))
           && (this.items.equals(that.items()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Folds each field in declaration order by multiplying by 1000003 and then XORing in the field
    // hash, so the same strings in different fields give different results. Starting from 1, the
    // first multiply gives 1000003 before the first XOR, and any int overflow simply wraps.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= displayText.hashCode();
    h$ *= 1000003;
    h$ ^= filterType.hashCode();
    h$ *= 1000003;
    h$ ^= id.hashCode();
    h$ *= 1000003;
    h$ ^= items.hashCode();
    return h$;
  }

  /**
   * Mutable collector of the four properties; each setter returns this for chaining and fails fast
   * with NullPointerException on null, so a null can never reach build().
   */
  static final class Builder implements FilterCategory.Builder {
    private String displayText;
    private String filterType;
    private String id;
    private List<FilterCategory> items;
    Builder() {
    }
    @Override
    public FilterCategory.Builder displayText(String displayText) {
      if (displayText == null) {
        throw new NullPointerException("Null displayText");
      }
      this.displayText = displayText;
      return this;
    }
    @Override
    public FilterCategory.Builder filterType(String filterType) {
      if (filterType == null) {
        throw new NullPointerException("Null filterType");
      }
      this.filterType = filterType;
      return this;
    }
    @Override
    public FilterCategory.Builder id(String id) {
      if (id == null) {
        throw new NullPointerException("Null id");
      }
      this.id = id;
      return this;
    }
    @Override
    public FilterCategory.Builder items(List<FilterCategory> items) {
      if (items == null) {
        throw new NullPointerException("Null items");
      }
      this.items = items;
      return this;
    }
    @Override
    public FilterCategory build() {
      // Reports every missing property, not just the first; for example, with only id set the
      // message reads "Missing required properties: displayText filterType items".
      if (this.displayText == null
          || this.filterType == null
          || this.id == null
          || this.items == null) {
        StringBuilder missing = new StringBuilder();
        if (this.displayText == null) {
          missing.append(" displayText");
        }
        if (this.filterType == null) {
          missing.append(" filterType");
        }
        if (this.id == null) {
          missing.append(" id");
        }
        if (this.items == null) {
          missing.append(" items");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_FilterCategory(
          this.displayText,
          this.filterType,
          this.id,
          this.items);
    }
  }

}
