/*
 * Immutable value holding a card search result: a required message and card list plus an optional
 * error list and caching policy, each exposed to JSON under its own name. Instances come only from
 * Builder.build, which rejects a missing message or cards. So equals and hashCode can dereference
 * those two fields directly, while the two nullable fields are compared and hashed with null
 * guards.
 */
package com.amazon.firecard.consumerapi.model.v2;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import javax.annotation.Nullable;

final class AutoValue_SearchCardsOutput extends SearchCardsOutput {

  private final String message;

  private final List<CloudCard> cards;

  @Nullable
  private final List<ErrorInfo> errors;

  @Nullable
  private final CachingPolicy cachingPolicy;

  /**
   * Private, so Builder.build is the only caller; the lists are stored as the references given, so
   * later changes to them show through the accessors, equals and hashCode.
   */
  private AutoValue_SearchCardsOutput(
      String message,
      List<CloudCard> cards,
      @Nullable List<ErrorInfo> errors,
      @Nullable CachingPolicy cachingPolicy) {
    this.message = message;
    this.cards = cards;
    this.errors = errors;
    this.cachingPolicy = cachingPolicy;
  }

  @JsonProperty("message")
  @Override
  public String message() {
    return message;
  }

  @JsonProperty("cards")
  @Override
  public List<CloudCard> cards() {
    return cards;
  }

  @JsonProperty("errors")
  @Nullable
  @Override
  public List<ErrorInfo> errors() {
    return errors;
  }

  @JsonProperty("cachingPolicy")
  @Nullable
  @Override
  public CachingPolicy cachingPolicy() {
    return cachingPolicy;
  }

  @Override
  public String toString() {
    return "SearchCardsOutput{"
        + "message=" + message + ", "
        + "cards=" + cards + ", "
        + "errors=" + errors + ", "
        + "cachingPolicy=" + cachingPolicy
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any SearchCardsOutput subtype and reads its values through accessors, so two
    // different implementations with equal fields compare equal.
    if (o instanceof SearchCardsOutput) {
      SearchCardsOutput that = (SearchCardsOutput) o;
      return (this.message.equals(that.message()))
           && (this.cards.equals(that.cards()))
           && (this.errors == null ? that.errors() == null : this.errors.equals(that.errors()))
           && (this.cachingPolicy == null ? that.cachingPolicy() == null : this.cachingPolicy.equals(that.cachingPolicy()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Folds each field in declaration order: multiply by 1000003, then XOR the field's hash, using
    // 0 for a null optional field; equal objects hash equally because the same four fields drive
    // equals, while reordering the steps changes every hash.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= message.hashCode();
    h$ *= 1000003;
    h$ ^= cards.hashCode();
    h$ *= 1000003;
    h$ ^= (errors == null) ? 0 : errors.hashCode();
    h$ *= 1000003;
    h$ ^= (cachingPolicy == null) ? 0 : cachingPolicy.hashCode();
    return h$;
  }

  static final class Builder implements SearchCardsOutput.Builder {
    private String message;
    private List<CloudCard> cards;
    private List<ErrorInfo> errors;
    private CachingPolicy cachingPolicy;
    Builder() {
    }
    @Override
    public SearchCardsOutput.Builder message(String message) {
      // Required fields fail fast here with NullPointerException, while errors and cachingPolicy
      // accept null and simply overwrite any earlier value.
      if (message == null) {
        throw new NullPointerException("Null message");
      }
      this.message = message;
      return this;
    }
    @Override
    public SearchCardsOutput.Builder cards(List<CloudCard> cards) {
      if (cards == null) {
        throw new NullPointerException("Null cards");
      }
      this.cards = cards;
      return this;
    }
    @Override
    public SearchCardsOutput.Builder errors(@Nullable List<ErrorInfo> errors) {
      this.errors = errors;
      return this;
    }
    @Override
    public SearchCardsOutput.Builder cachingPolicy(@Nullable CachingPolicy cachingPolicy) {
      this.cachingPolicy = cachingPolicy;
      return this;
    }
    @Override
    public SearchCardsOutput build() {
      // Names every unset required property, e.g. neither set gives "Missing required properties:
      // message cards"; build may be called again to make further instances from the same stored
      // values.
      if (this.message == null
          || this.cards == null) {
        StringBuilder missing = new StringBuilder();
        if (this.message == null) {
          missing.append(" message");
        }
        if (this.cards == null) {
          missing.append(" cards");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_SearchCardsOutput(
          this.message,
          this.cards,
          this.errors,
          this.cachingPolicy);
    }
  }

}
