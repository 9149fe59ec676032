/*
 * Describes a card search: a required target id, a required CardConsumer and a required list of
 * FilterCategoryId values, exposed to Jackson under those names. Callers fill the nested Builder,
 * whose setters reject null immediately. Its build() lists every property still unset in one
 * IllegalStateException. The private constructor is reached only from build(), so each instance
 * holds three non-null values, which equals and hashCode rely on when they dereference the fields
 * directly.
 */
package com.amazon.firecard.consumerapi.model.v2;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

final class AutoValue_SearchCardsInput extends SearchCardsInput {

  private final String targetId;

  private final CardConsumer cardConsumer;

  /**
   * Stored as passed. An empty list is accepted by the builder, since only null is rejected.
   */
  private final List<FilterCategoryId> filterCategoryIds;

  private AutoValue_SearchCardsInput(
      String targetId,
      CardConsumer cardConsumer,
      List<FilterCategoryId> filterCategoryIds) {
    this.targetId = targetId;
    this.cardConsumer = cardConsumer;
    this.filterCategoryIds = filterCategoryIds;
  }

  @JsonProperty(value = "targetId")
  @Override
  public String targetId() {
    return targetId;
  }

  @JsonProperty(value = "cardConsumer")
  @Override
  public CardConsumer cardConsumer() {
    return cardConsumer;
  }

  @JsonProperty(value = "filterCategoryIds")
  @Override
  public List<FilterCategoryId> filterCategoryIds() {
    return filterCategoryIds;
  }

  @Override
  public String toString() {
    return "SearchCardsInput{"
         + "targetId=" + targetId + ", "
         + "cardConsumer=" + cardConsumer + ", "
         + "filterCategoryIds=" + filterCategoryIds
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof SearchCardsInput) {
      SearchCardsInput that = (SearchCardsInput) o;
      // Filter lists compare element by element in order, so the same categories listed in another
      // order are unequal.
      return this.targetId.equals(that.targetId())
          && this.cardConsumer.equals(that.cardConsumer())
          && this.filterCategoryIds.equals(that.filterCategoryIds());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Folds over targetId, cardConsumer and filterCategoryIds in that order, multiplying by
    // 1000003 before each XOR, which matches the fields equals compares.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= targetId.hashCode();
    h$ *= 1000003;
    h$ ^= cardConsumer.hashCode();
    h$ *= 1000003;
    h$ ^= filterCategoryIds.hashCode();
    return h$;
  }

  static final class Builder implements SearchCardsInput.Builder {
    private String targetId;
    private CardConsumer cardConsumer;
    private List<FilterCategoryId> filterCategoryIds;
    Builder() {
    }
    @Override
    public SearchCardsInput.Builder targetId(String targetId) {
      if (targetId == null) {
        throw new NullPointerException("Null targetId");
      }
      this.targetId = targetId;
      return this;
    }
    @Override
    public SearchCardsInput.Builder cardConsumer(CardConsumer cardConsumer) {
      if (cardConsumer == null) {
        throw new NullPointerException("Null cardConsumer");
      }
      this.cardConsumer = cardConsumer;
      return this;
    }
    @Override
    public SearchCardsInput.Builder filterCategoryIds(List<FilterCategoryId> filterCategoryIds) {
      if (filterCategoryIds == null) {
        throw new NullPointerException("Null filterCategoryIds");
      }
      this.filterCategoryIds = filterCategoryIds;
      return this;
    }
    @Override
    public SearchCardsInput build() {
      // Setters already throw on null, so this check only catches properties that were never set.
      // With all three unset, the message is "Missing required properties: targetId cardConsumer
      // filterCategoryIds".
      if (this.targetId == null
          || this.cardConsumer == null
          || this.filterCategoryIds == null) {
        StringBuilder missing = new StringBuilder();
        if (this.targetId == null) {
          missing.append(" targetId");
        }
        if (this.cardConsumer == null) {
          missing.append(" cardConsumer");
        }
        if (this.filterCategoryIds == null) {
          missing.append(" filterCategoryIds");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_SearchCardsInput(
          this.targetId,
          this.cardConsumer,
          this.filterCategoryIds);
    }
  }

}
