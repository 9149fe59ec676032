/*
 * Holds one immutable card record whose accessors carry Jackson property names, so a serialized
 * instance uses keys that match the accessor names. Instances come only from the nested Builder:
 * callers set fields through chained setters, then call build(), which checks that every required
 * value is present before it calls the private constructor. Required string fields are rejected as
 * null twice, once by their setters and again in build(), while the rank flag covers the one
 * primitive. equals and hashCode walk the same fourteen fields in the same order, so the two stay
 * consistent.
 */
package com.amazon.firecard.consumerapi.model.v2;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

import javax.annotation.Nullable;

final class AutoValue_CloudCard extends CloudCard {

  private final String producerId;

  private final String cardId;

  @Nullable
  private final Long instanceId;

  @Nullable
  private final Long createTime;

  private final String target;

  private final String cardType;

  @Nullable
  private final Map<String, String> extras;

  @Nullable
  private final String presentationData;

  @Nullable
  private final Integer presentationVersion;

  @Nullable
  private final CachingPolicy cachingPolicy;

  @Nullable
  private final PlaceholderInfo placeholderInfo;

  /**
   * A primitive long cannot be null, so the builder records whether it was set with a flag bit
   * rather than a null check.
   */
  private final long rank;

  @Nullable
  private final Boolean isRecommendationCard;

  private final String requiredConnectionStatus;

  /**
   * Performs no validation of its own; it relies on Builder.build() having already rejected null
   * required fields and an unset rank.
   */
  private AutoValue_CloudCard(
      String producerId,
      String cardId,
      @Nullable Long instanceId,
      @Nullable Long createTime,
      String target,
      String cardType,
      @Nullable Map<String, String> extras,
      @Nullable String presentationData,
      @Nullable Integer presentationVersion,
      @Nullable CachingPolicy cachingPolicy,
      @Nullable PlaceholderInfo placeholderInfo,
      long rank,
      @Nullable Boolean isRecommendationCard,
      String requiredConnectionStatus) {
    this.producerId = producerId;
    this.cardId = cardId;
    this.instanceId = instanceId;
    this.createTime = createTime;
    this.target = target;
    this.cardType = cardType;
    // The map is stored as the same object that was passed in and is not copied here, so later
    // changes to that map show through extras(), equals and hashCode.
    this.extras = extras;
    this.presentationData = presentationData;
    this.presentationVersion = presentationVersion;
    this.cachingPolicy = cachingPolicy;
    this.placeholderInfo = placeholderInfo;
    this.rank = rank;
    this.isRecommendationCard = isRecommendationCard;
    this.requiredConnectionStatus = requiredConnectionStatus;
  }

  @JsonProperty("producerId")
  @Override
  public String producerId() {
    return producerId;
  }

  @JsonProperty("cardId")
  @Override
  public String cardId() {
    return cardId;
  }

  @JsonProperty("instanceId")
  @Override
  @Nullable
  public Long instanceId() {
    return instanceId;
  }

  @JsonProperty("createTime")
  @Override
  @Nullable
  public Long createTime() {
    return createTime;
  }

  @JsonProperty("target")
  @Override
  public String target() {
    return target;
  }

  @JsonProperty("cardType")
  @Override
  public String cardType() {
    return cardType;
  }

  @JsonProperty("extras")
  @Override
  @Nullable
  public Map<String, String> extras() {
    return extras;
  }

  @JsonProperty("presentationData")
  @Override
  @Nullable
  public String presentationData() {
    return presentationData;
  }

  @JsonProperty("presentationVersion")
  @Override
  @Nullable
  public Integer presentationVersion() {
    return presentationVersion;
  }

  @JsonProperty("cachingPolicy")
  @Override
  @Nullable
  public CachingPolicy cachingPolicy() {
    return cachingPolicy;
  }

  @JsonProperty("placeholderInfo")
  @Override
  @Nullable
  public PlaceholderInfo placeholderInfo() {
    return placeholderInfo;
  }

  @JsonProperty("rank")
  @Override
  public long rank() {
    return rank;
  }

  @JsonProperty("isRecommendationCard")
  @Override
  @Nullable
  public Boolean isRecommendationCard() {
    return isRecommendationCard;
  }

  @JsonProperty("requiredConnectionStatus")
  @Override
  public String requiredConnectionStatus() {
    return requiredConnectionStatus;
  }

  @Override
  public String toString() {
    // Lists every field in declaration order; a null optional field is printed as the text "null".
    return "CloudCard{"
        + "producerId=" + producerId + ", "
        + "cardId=" + cardId + ", "
        + "instanceId=" + instanceId + ", "
        + "createTime=" + createTime + ", "
        + "target=" + target + ", "
        + "cardType=" + cardType + ", "
        + "extras=" + extras + ", "
        + "presentationData=" + presentationData + ", "
        + "presentationVersion=" + presentationVersion + ", "
        + "cachingPolicy=" + cachingPolicy + ", "
        + "placeholderInfo=" + placeholderInfo + ", "
        + "rank=" + rank + ", "
        + "isRecommendationCard=" + isRecommendationCard + ", "
        + "requiredConnectionStatus=" + requiredConnectionStatus
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any CloudCard rather than only this class and reads the other side through its
    // accessors, so a different subclass with equal values compares equal.
    if (o instanceof CloudCard) {
      CloudCard that = (CloudCard) o;
      // Required fields are compared with equals() directly, because build() never lets them be
      // null on this side; nullable fields use a null-safe check so that two nulls match.
      return (this.producerId.equals(that.producerId()))
           && (this.cardId.equals(that.cardId()))
           && (this.instanceId == null ? that.instanceId() == null : this.instanceId.equals(that.instanceId()))
           && (this.createTime == null ? that.createTime() == null : this.createTime.equals(that.createTime()))
           && (this.target.equals(that.target()))
           && (this.cardType.equals(that.cardType()))
           && (this.extras == null ? that.extras() == null : this.extras.equals(that.extras()))
           && (this.presentationData == null ? that.presentationData() == null : this.presentationData.equals(that.presentationData()))
           && (this.presentationVersion == null ? that.presentationVersion() == null : this.presentationVersion.equals(that.presentationVersion()))
           && (this.cachingPolicy == null ? that.cachingPolicy() == null : this.cachingPolicy.equals(that.cachingPolicy()))
           && (this.placeholderInfo == null ? that.placeholderInfo() == null : this.placeholderInfo.equals(that.placeholderInfo()))
           && (this.rank == that.rank())
           && (this.isRecommendationCard == null ? that.isRecommendationCard() == null : this.isRecommendationCard.equals(that.isRecommendationCard()))
           && (this.requiredConnectionStatus.equals(that.requiredConnectionStatus()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1 and, for each field, multiplies by 1000003 and then XORs in that field's hash,
    // with a null contributing 0; overflow simply wraps around in int arithmetic.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= producerId.hashCode();
    h$ *= 1000003;
    h$ ^= cardId.hashCode();
    h$ *= 1000003;
    h$ ^= (instanceId == null) ? 0 : instanceId.hashCode();
    h$ *= 1000003;
    h$ ^= (createTime == null) ? 0 : createTime.hashCode();
    h$ *= 1000003;
    h$ ^= target.hashCode();
    h$ *= 1000003;
    h$ ^= cardType.hashCode();
    h$ *= 1000003;
    h$ ^= (extras == null) ? 0 : extras.hashCode();
    h$ *= 1000003;
    h$ ^= (presentationData == null) ? 0 : presentationData.hashCode();
    h$ *= 1000003;
    h$ ^= (presentationVersion == null) ? 0 : presentationVersion.hashCode();
    h$ *= 1000003;
    h$ ^= (cachingPolicy == null) ? 0 : cachingPolicy.hashCode();
    h$ *= 1000003;
    h$ ^= (placeholderInfo == null) ? 0 : placeholderInfo.hashCode();
    h$ *= 1000003;
    // Folds the 64-bit rank into 32 bits, the same way Long.hashCode does; for example, rank =
    // 4294967301 (high word 1, low word 5) gives 1 ^ 5 = 4.
    h$ ^= (int) ((rank >>> 32) ^ rank);
    h$ *= 1000003;
    h$ ^= (isRecommendationCard == null) ? 0 : isRecommendationCard.hashCode();
    h$ *= 1000003;
    h$ ^= requiredConnectionStatus.hashCode();
    return h$;
  }

  /**
   * Mutable and not shared across threads by any code shown; each setter overwrites the previous
   * value and returns this for chaining.
   */
  static final class Builder implements CloudCard.Builder {
    private String producerId;
    private String cardId;
    private Long instanceId;
    private Long createTime;
    private String target;
    private String cardType;
    private Map<String, String> extras;
    private String presentationData;
    private Integer presentationVersion;
    private CachingPolicy cachingPolicy;
    private PlaceholderInfo placeholderInfo;
    private long rank;
    private Boolean isRecommendationCard;
    private String requiredConnectionStatus;
    /**
     * Bit 1 is set once rank(...) has been called, so an explicit rank of 0 still counts as set,
     * even though the field's default is also 0.
     */
    private byte set$0;
    Builder() {
    }
    @Override
    public CloudCard.Builder producerId(String producerId) {
      // Fails at once on null, so the fault surfaces at the call that passed it rather than later
      // in build().
      if (producerId == null) {
        throw new NullPointerException("Null producerId");
      }
      this.producerId = producerId;
      return this;
    }
    @Override
    public CloudCard.Builder cardId(String cardId) {
      if (cardId == null) {
        throw new NullPointerException("Null cardId");
      }
      this.cardId = cardId;
      return this;
    }
    @Override
    public CloudCard.Builder instanceId(@Nullable Long instanceId) {
      // Optional fields accept null and need no call at all; they stay null until set.
      this.instanceId = instanceId;
      return this;
    }
    @Override
    public CloudCard.Builder createTime(@Nullable Long createTime) {
      this.createTime = createTime;
      return this;
    }
    @Override
    public CloudCard.Builder target(String target) {
      if (target == null) {
        throw new NullPointerException("Null target");
      }
      this.target = target;
      return this;
    }
    @Override
    public CloudCard.Builder cardType(String cardType) {
      if (cardType == null) {
        throw new NullPointerException("Null cardType");
      }
      this.cardType = cardType;
      return this;
    }
    @Override
    public CloudCard.Builder extras(@Nullable Map<String, String> extras) {
      this.extras = extras;
      return this;
    }
    @Override
    public CloudCard.Builder presentationData(String presentationData) {
      // This setter has no null check, so presentationData may stay null in a built card.
      this.presentationData = presentationData;
      return this;
    }
    @Override
    public CloudCard.Builder presentationVersion(@Nullable Integer presentationVersion) {
      this.presentationVersion = presentationVersion;
      return this;
    }
    @Override
    public CloudCard.Builder cachingPolicy(@Nullable CachingPolicy cachingPolicy) {
      this.cachingPolicy = cachingPolicy;
      return this;
    }
    @Override
    public CloudCard.Builder placeholderInfo(@Nullable PlaceholderInfo placeholderInfo) {
      this.placeholderInfo = placeholderInfo;
      return this;
    }
    @Override
    public CloudCard.Builder rank(long rank) {
      this.rank = rank;
      // Marks rank as supplied; build() checks this bit because the long value itself cannot show
      // whether it was set.
      set$0 |= (byte) 1;
      return this;
    }
    @Override
    public CloudCard.Builder isRecommendationCard(@Nullable Boolean isRecommendationCard) {
      this.isRecommendationCard = isRecommendationCard;
      return this;
    }
    @Override
    public CloudCard.Builder requiredConnectionStatus(String requiredConnectionStatus) {
      if (requiredConnectionStatus == null) {
        throw new NullPointerException("Null requiredConnectionStatus");
      }
      this.requiredConnectionStatus = requiredConnectionStatus;
      return this;
    }
    @Override
    public CloudCard build() {
      // Takes the error path if any required reference is null or the rank bit is clear; the whole
      // condition is checked before anything is built.
      if (set$0 != 1
          || this.producerId == null
          || this.cardId == null
          || this.target == null
          || this.cardType == null
          || this.requiredConnectionStatus == null) {
        // Names every missing property, not just the first one; with cardId and rank both unset,
        // the message reads "Missing required properties: cardId rank".
        StringBuilder missing = new StringBuilder();
        if (this.producerId == null) {
          missing.append(" producerId");
        }
        if (this.cardId == null) {
          missing.append(" cardId");
        }
        if (this.target == null) {
          missing.append(" target");
        }
        if (this.cardType == null) {
          missing.append(" cardType");
        }
        if ((set$0 & 1) == 0) {
          missing.append(" rank");
        }
        if (this.requiredConnectionStatus == null) {
          missing.append(" requiredConnectionStatus");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // Copies the builder's current values into a new instance, so build() can be called again
      // after further setter calls to get a separate card.
      return new AutoValue_CloudCard(
          this.producerId,
          this.cardId,
          this.instanceId,
          this.createTime,
          this.target,
          this.cardType,
          this.extras,
          this.presentationData,
          this.presentationVersion,
          this.cachingPolicy,
          this.placeholderInfo,
          this.rank,
          this.isRecommendationCard,
          this.requiredConnectionStatus);
    }
  }

}
