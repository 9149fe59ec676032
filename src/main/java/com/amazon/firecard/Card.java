package com.amazon.firecard;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Jackson reads JSON for this interface into FireCard.
 */
@JsonDeserialize(as = FireCard.class)
public interface Card extends Comparable<Card> {

    /**
     * The four rank levels are 250,000,000 apart, and the largest still fits in an int (max
     * 2,147,483,647).
     */
    int RANK_HERO = 250000000;

    int RANK_HIGH = 500000000;

    int RANK_MID = 750000000;

    int RANK_LOW = 1000000000;

    /**
     * FireCard reports this version when the builder never set one.
     */
    int PRESENTATION_DEFAULT = 0;

    /**
     * returns identifier supplied by the producer
     *
     * @return card ID
     */
    @SuppressWarnings("unused")
    String getCardId();

    /**
     * Get the producer ID.
     *
     * @return producer ID
     */
    @SuppressWarnings("unused")
    String getProducerId();

    /**
     * Get the group ID
     *
     * @return the group ID
     */
    @SuppressWarnings("unused")
    String getGroupId();

    /**
     * Get a unique identifier for this instance
     *
     * @return instance ID
     */
    @SuppressWarnings("unused")
    Long getInstanceId();

    /**
     * @return the expiry, if specified, for this Card
     */
    @SuppressWarnings("unused")
    Date getExpiry();

    /**
     * @return the creation time for this Card
     */
    @SuppressWarnings("unused")
    Date getCreateTime();

    /**
     * Get the Card's rank.
     *
     * @return the card rank
     */
    @SuppressWarnings("unused")
    int getCardRank();

    /**
     * Get the card order
     *
     * @return the card order
     */
    @SuppressWarnings("unused")
    CardOrder getCardOrder();

    /**
     * Set the order values
     *
     * @param cardOrder order values
     */
    @SuppressWarnings("unused")
    void setCardOrder(CardOrder cardOrder);

    /**
     * Returns compressed and serialized presentations byte array
     *
     * @return compressed and serialized presentations byte array
     */
    @SuppressWarnings("unused")
    byte[] getPresentationData();

    /**
     * Returns compressed and serialized presentations data stream
     *
     * @return compressed and serialized presentations data stream
     */
    @SuppressWarnings("unused")
    InputStream getPresentationDataStream();

    /**
     * Returns the presentation version
     *
     * @return the presentation version
     */
    @SuppressWarnings("unused")
    int getPresentationVersion();

    /**
     * Get the target
     *
     * @return the target string
     */
    @SuppressWarnings("unused")
    String getTarget();

    /**
     * Check the is_aggregate flag
     *
     * @return the is_aggregate flag
     */
    @SuppressWarnings("unused")
    boolean isAggregate();

    /**
     * Check the syncable flag
     *
     * @return the syncable flag
     */
    @SuppressWarnings("unused")
    boolean isSyncable();

    /**
     * Get the producer source
     *
     * @return producer source
     */
    @SuppressWarnings("unused")
    ProducerSource getProducerSource();

    /**
     * Get an extra value
     *
     * @param key key value
     * @return the extra value
     */
    @SuppressWarnings("unused")
    Object getExtra(String key);

    /**
     * @return a map containing all extras
     */
    @SuppressWarnings("unused")
    Map<String, Object> getExtras();

    /**
     * Get the caching policy
     *
     * @return the caching policy
     */
    @SuppressWarnings("unused")
    CachingPolicy getCachingPolicy();

    /**
     * FireCard calls this from its constructor, so Builder.build() throws rather than returning a
     * card that fails these checks.
     */
    @SuppressWarnings("unused")
    void validate() throws CardValidationException;

    enum ProducerSource {
        LOCAL,
        CLOUD
    }

    /**
     * Required values are final and come from the constructor. Optional ones stay null until set.
     * The defaults are aggregate false, syncable true and source LOCAL.
     */
    @SuppressWarnings("unused")
    class Builder {

        final String cardId;

        final String producerId;

        final String target;

        final byte[] presentationData;
        final int cardRank;
        Integer presentationVersion;

        boolean aggregate;
        boolean syncable = true;

        ProducerSource producerSource = ProducerSource.LOCAL;

        Long instanceId = null;
        Long createTime = null;
        Long expiry = null;
        String groupId = null;
        Map<String, Object> extras = null;

        CachingPolicy cachingPolicy = null;

        /**
         * The parameters start with producerId and then cardId. Null IDs or target are not
         * rejected here. They are rejected only when build() validates.
         */
        public Builder(String producerId, String cardId, String target, byte[] presentationData, int cardRank) {
            this.cardId = cardId;
            this.producerId = producerId;
            this.target = target;
            // Copying keeps later changes to the caller's array out of the card. A null array
            // becomes an empty one, so the presentation check in validate() always passes.
            this.presentationData = presentationData == null ? new byte[0] : Arrays.copyOf(presentationData, presentationData.length);
            this.cardRank = cardRank;
        }

        /**
         * Milliseconds since the epoch. FireCard wraps this value in a Date.
         */
        public Builder withCreateTime(Long createTime) {
            this.createTime = createTime;
            return this;
        }

        public Builder withInstanceId(Long instanceId) {
            this.instanceId = instanceId;
            return this;
        }

        public Builder withGroupId(String groupId) {
            this.groupId = groupId;
            return this;
        }

        public Builder withExpiry(Long expiry) {
            this.expiry = expiry;
            return this;
        }

        /**
         * This stays null until called, and FireCard then reports PRESENTATION_DEFAULT.
         */
        public Builder withPresentationVersion(int presentationVersion) {
            this.presentationVersion = presentationVersion;
            return this;
        }

        public Builder isAggregate(boolean aggregate) {
            this.aggregate = aggregate;
            return this;
        }

        public Builder isSyncable(boolean syncable) {
            this.syncable = syncable;
            return this;
        }

        public Builder withProducerSource(ProducerSource producerSource) {
            this.producerSource = producerSource;
            return this;
        }

        /**
         * Add an extra value
         *
         * @param key   key value
         * @param value the value
         * @return the builder
         */
        public Builder withExtra(String key, Object value) {
            ensureExtras();
            this.extras.put(key, value);
            return this;
        }

        /**
         * Add a {@link Map} of extra values
         *
         * @param values a map containing all of the values
         * @return the builder
         */
        public Builder withExtras(Map<String, Object> values) {
            if (values != null) {
                ensureExtras();
                this.extras.putAll(values);
            }
            return this;
        }

        private void ensureExtras() {
            if (this.extras == null) {
                // LinkedHashMap keeps the extras in the order they were added.
                this.extras = new LinkedHashMap<>();
            }
        }

        /**
         * Set the extras
         * If the extras had been previously set, that collection is dropped and this call has the same
         * effect as {@link #withExtras(Map)}
         *
         * @param values a map containing all of the values
         * @return the builder
         */
        public Builder setExtras(Map<String, Object> values) {
            // A new map is started rather than clearing the old one. Cards already built share the
            // old map by reference, so clearing it would strip their extras.
            if (this.extras != null) {
                this.extras = null;
            }
            return withExtras(values);
        }

        /**
         * Clear any previously set extras
         *
         * @return the builder
         */
        public Builder clearExtras() {
            // This leaves extras null rather than empty, so the built card's getExtras() returns
            // null.
            return setExtras(null);
        }

        public Builder withCachingPolicy(CachingPolicy cachingPolicy) {
            this.cachingPolicy = cachingPolicy;
            return this;
        }

        /**
         * Each call makes a new card with its own fallback instance ID and create time. The extras
         * map and caching policy are shared with the cards built before.
         */
        public Card build() throws CardValidationException {
            return new FireCard(this);
        }

    }
}
