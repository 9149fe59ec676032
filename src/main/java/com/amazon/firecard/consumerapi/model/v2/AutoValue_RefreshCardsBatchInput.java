/*
 * Carries a batch refresh request: a required CardConsumer plus two optional lists, one of
 * RefreshTargetInput and one of RefreshCardInput. The nested Builder is the only path to an
 * instance. It throws on a null consumer, accepts null for either list, and build() refuses to
 * proceed until the consumer is set. Both lists are kept by reference exactly as passed, so a
 * caller that later changes its list also changes what this object reports, including its equality
 * and hash.
 */
package com.amazon.firecard.consumerapi.model.v2;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import javax.annotation.Nullable;

final class AutoValue_RefreshCardsBatchInput extends RefreshCardsBatchInput {

  private final CardConsumer cardConsumer;

  /**
   * Null means the list was never supplied or was set back to null. It is distinct from an empty
   * list in equals and hashCode.
   */
  @Nullable
  private final List<RefreshTargetInput> refreshTargetInputs;

  @Nullable
  private final List<RefreshCardInput> refreshCardInputs;

  private AutoValue_RefreshCardsBatchInput(
      CardConsumer cardConsumer,
      @Nullable List<RefreshTargetInput> refreshTargetInputs,
      @Nullable List<RefreshCardInput> refreshCardInputs) {
    this.cardConsumer = cardConsumer;
    this.refreshTargetInputs = refreshTargetInputs;
    this.refreshCardInputs = refreshCardInputs;
  }

  @JsonProperty(value = "cardConsumer")
  @Override
  public CardConsumer cardConsumer() {
    return cardConsumer;
  }

  @JsonProperty(value = "refreshTargetInputs")
  @Override
  @Nullable
  public List<RefreshTargetInput> refreshTargetInputs() {
    return refreshTargetInputs;
  }

  @JsonProperty(value = "refreshCardInputs")
  @Override
  @Nullable
  public List<RefreshCardInput> refreshCardInputs() {
    return refreshCardInputs;
  }

  @Override
  public String toString() {
    return "RefreshCardsBatchInput{"
         + "cardConsumer=" + cardConsumer + ", "
         + "refreshTargetInputs=" + refreshTargetInputs + ", "
         + "refreshCardInputs=" + refreshCardInputs
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof RefreshCardsBatchInput) {
      RefreshCardsBatchInput that = (RefreshCardsBatchInput) o;
      // The consumer is known to be non-null, but each list needs a null-safe comparison: two
      // nulls match, while null against an empty list does not.
      return this.cardConsumer.equals(that.cardConsumer())
          && (this.refreshTargetInputs == null ? that.refreshTargetInputs() == null : this.refreshTargetInputs.equals(that.refreshTargetInputs()))
          && (this.refreshCardInputs == null ? that.refreshCardInputs() == null : this.refreshCardInputs.equals(that.refreshCardInputs()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= cardConsumer.hashCode();
    h$ *= 1000003;
    // A null list contributes 0 to the XOR, whereas an empty List has hash 1, so the two cases
    // hash differently.
    h$ ^= (refreshTargetInputs == null) ? 0 : refreshTargetInputs.hashCode();
    h$ *= 1000003;
    h$ ^= (refreshCardInputs == null) ? 0 : refreshCardInputs.hashCode();
    return h$;
  }

  static final class Builder implements RefreshCardsBatchInput.Builder {
    private CardConsumer cardConsumer;
    private List<RefreshTargetInput> refreshTargetInputs;
    private List<RefreshCardInput> refreshCardInputs;
    Builder() {
    }
    @Override
    public RefreshCardsBatchInput.Builder cardConsumer(CardConsumer cardConsumer) {
      if (cardConsumer == null) {
        throw new NullPointerException("Null cardConsumer");
      }
      this.cardConsumer = cardConsumer;
      return this;
    }
    @Override
    public RefreshCardsBatchInput.Builder refreshTargetInputs(@Nullable List<RefreshTargetInput> refreshTargetInputs) {
      this.refreshTargetInputs = refreshTargetInputs;
      return this;
    }
    @Override
    public RefreshCardsBatchInput.Builder refreshCardInputs(@Nullable List<RefreshCardInput> refreshCardInputs) {
      this.refreshCardInputs = refreshCardInputs;
      return this;
    }
    @Override
    public RefreshCardsBatchInput build() {
      // Fails with "Missing required properties: cardConsumer" when the consumer was never set;
      // the lists need no check.
      if (this.cardConsumer == null) {
        StringBuilder missing = new StringBuilder();
        if (this.cardConsumer == null) {
          missing.append(" cardConsumer");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_RefreshCardsBatchInput(
          this.cardConsumer,
          this.refreshTargetInputs,
          this.refreshCardInputs);
    }
  }

}
