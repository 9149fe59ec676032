/*
 * Implements Card as a value object filled from Card.Builder, validating its fields at the end of
 * construction so an invalid builder throws instead of yielding a card. When no instance ID or
 * create time is supplied, fallbacks taken from the clock at construction stand in for them.
 * Presentation bytes are copied on read, extras are exposed read-only, and ordering delegates to
 * an optional CardOrder attached after construction. Equality and hashing cover the supplied
 * fields but not the clock fallbacks or extras.
 */
package com.amazon.firecard;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.Objects;

public class FireCard implements Card {

    private String producerId = null;
    private String cardId = null;
    private String groupId = null;

    private Long instanceId = null;
    /**
     * Fallback returned by getInstanceId when no instance ID was supplied; set from the clock in
     * the no-argument constructor.
     */
    private Long instanceIdInternal = null;

    private Long expiry = null;
    private Long createTime = null;
    /**
     * Plays the same fallback role for getCreateTime; validate never compares it with expiry.
     */
    private Long createTimeInternal = null;

    private Integer cardRank = null;
    private CardOrder cardOrder = null;

    private String target = null;
    private Map<String, Object> extras = null;

    private byte[] presentationData = null;
    private Integer presentationVersion = null;
    private boolean aggregate;

    private boolean syncable;

    private ProducerSource producerSource;

    private CachingPolicy cachingPolicy;

    private FireCard() {
        // Both fallbacks come from a single clock reading, so a card without explicit values
        // reports the same instant as its instance ID and its create time.
        instanceIdInternal = System.currentTimeMillis();
        createTimeInternal = instanceIdInternal;
    }

    FireCard(Builder builder) throws CardValidationException {
        // Runs the no-argument constructor first so the fallbacks exist before validate checks
        // them.
        this();
        this.producerId = builder.producerId;
        this.cardId = builder.cardId;
        this.groupId = builder.groupId;
        this.expiry = builder.expiry;
        this.instanceId = builder.instanceId;
        this.createTime = builder.createTime;
        this.cardRank = builder.cardRank;
        this.presentationData = builder.presentationData;
        this.presentationVersion = builder.presentationVersion;
        this.aggregate = builder.aggregate;
        this.syncable = builder.syncable;
        this.producerSource = builder.producerSource;
        this.target = builder.target;
        this.extras = builder.extras;
        this.cachingPolicy = builder.cachingPolicy;
        validate();
    }

    @Override
    public void validate() throws CardValidationException {
        ValidationUtils.checkNotNull(producerId, "producerId");

        ValidationUtils.checkNotNull(cardId, "cardId");
        // IDs such as "news" pass, while "news:1" or "a/b" are rejected.
        if (cardId.contains(":") || cardId.contains("/")) {
            throw new CardValidationException("Invalid Card ID. ID must not contain ':' or '/'");
        }

        ValidationUtils.checkNotNull(instanceIdInternal, "instanceIdInternal");

        ValidationUtils.checkNotNull(createTimeInternal, "createTimeInternal");

        // The check applies only when both times were supplied; the result of comparing expiry
        // with createTime is handed to ValidationUtils, so an expiry of 1000 with a create time of
        // 2000 passes a negative value.
        if (this.expiry != null && this.createTime != null) {
            ValidationUtils.checkGreaterComparedTo(this.expiry.compareTo(this.createTime), "expiry", "createTime");
        }

        ValidationUtils.checkNotNull(cardRank, "cardRank");

        ValidationUtils.checkNotNull(presentationData, "presentations");

        ValidationUtils.checkNotNull(target, "target");
    }

    @Override
    public String getCardId() {
        return cardId;
    }

    @Override
    public String getProducerId() {
        return producerId;
    }

    @Override
    public String getGroupId() {
        return groupId;
    }

    @Override
    public Long getInstanceId() {
        // Explicit IDs take precedence; otherwise the construction-time fallback is returned, so a
        // card built through the builder always has an ID.
        if (instanceId != null) {
            return instanceId;
        }
        return instanceIdInternal;
    }

    @Override
    public Date getExpiry() {
        // A new Date is created per call, so callers who change it do not change the stored
        // millis.
        return expiry != null ? new Date(expiry) : null;
    }

    @Override
    public Date getCreateTime() {
        if (createTime != null) {
            return new Date(createTime);
        } else {
            return new Date(createTimeInternal);
        }
    }

    @Override
    public int getCardRank() {
        return cardRank;
    }

    @Override
    @JsonIgnore
    public CardOrder getCardOrder() {
        return cardOrder;
    }

    @Override
    @JsonIgnore
    public void setCardOrder(CardOrder cardOrder) {
        this.cardOrder = cardOrder;
    }

    @Override
    public byte[] getPresentationData() {
        if (presentationData != null) {
            // Returns a copy so callers cannot alter the stored bytes.
            return Arrays.copyOf(presentationData, presentationData.length);
        }
        return null;
    }

    @Override
    @JsonIgnore
    public InputStream getPresentationDataStream() {
        if (presentationData != null) {
            // The stream reads the stored array directly without copying; callers can only read
            // through it.
            return new ByteArrayInputStream(presentationData);
        }
        return null;
    }

    @Override
    public int getPresentationVersion() {
        return this.presentationVersion == null ? Card.PRESENTATION_DEFAULT : this.presentationVersion;
    }

    @Override
    public String getTarget() {
        return target;
    }

    @Override
    public boolean isAggregate() {
        return aggregate;
    }

    @Override
    public boolean isSyncable() {
        return syncable;
    }

    @Override
    public ProducerSource getProducerSource() {
        return producerSource;
    }

    /*
        Extras
     */

    @Override
    @JsonIgnore
    public Object getExtra(String key) {
        return extras != null ? extras.get(key) : null;
    }

    @Override
    public Map<String, Object> getExtras() {
        // A read-only view over the stored map; null when no extras were ever added.
        return extras != null ? Collections.unmodifiableMap(extras) : null;
    }

    @Override
    public CachingPolicy getCachingPolicy() {
        return this.cachingPolicy;
    }

    @Override
    public int compareTo(Card other) {
        if (other == null) {
            // This card sorts before a null.
            return -1;
        }
        if (this.cardOrder == null && other.getCardOrder() == null) {
            return 0;
        }

        // A card with an order sorts ahead of one without: when only this card lacks an order it
        // returns 1, placing it after the other.
        if (this.cardOrder == null) {
            return 1;
        }

        if (other.getCardOrder() == null) {
            return -1;
        }
        return this.cardOrder.compareTo(other.getCardOrder());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FireCard)) return false;
        FireCard fireCard = (FireCard) o;
        // Compares the supplied instance ID and create time fields, not the values the getters
        // fall back to, so two cards built from the same builder inputs at different milliseconds
        // are still equal.
        return Objects.equals(this.cardId, fireCard.cardId) &&
                Objects.equals(this.producerId, fireCard.producerId) &&
                Objects.equals(this.groupId, fireCard.groupId) &&
                Objects.equals(this.instanceId, fireCard.instanceId) &&
                Objects.equals(this.expiry, fireCard.expiry) &&
                Objects.equals(this.createTime, fireCard.createTime) &&
                Objects.equals(this.cardRank, fireCard.cardRank) &&
                Objects.equals(this.cardOrder, fireCard.cardOrder) &&
                Arrays.equals(this.presentationData, fireCard.presentationData) &&
                Objects.equals(this.presentationVersion, fireCard.presentationVersion) &&
                Objects.equals(this.aggregate, fireCard.aggregate) &&
                Objects.equals(this.syncable, fireCard.syncable) &&
                Objects.equals(this.producerSource, fireCard.producerSource) &&
                Objects.equals(this.target, fireCard.target) &&
                // Note: extras are not compared
                Objects.equals(this.cachingPolicy, fireCard.cachingPolicy);
    }

    @Override
    public int hashCode() {
        int result = Objects.hash(
                this.cardId,
                this.producerId,
                this.groupId,
                this.instanceId,
                this.expiry,
                this.createTime,
                this.cardRank,
                this.cardOrder,
                this.presentationVersion,
                this.aggregate,
                this.syncable,
                this.producerSource,
                this.target,
                // Note: extras are not hashed
                this.cachingPolicy
        );
        // Array contents are mixed in separately with Arrays.hashCode to match the Arrays.equals
        // comparison; passing the array to Objects.hash would hash its identity.
        result = 31 * result + Arrays.hashCode(this.presentationData);
        return result;
    }
}
