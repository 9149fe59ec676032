package com.amazon.firecard.consumerapi.model.v2;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import java.util.Map;

import javax.annotation.Nullable;

/**
 * Meta-data for Cards to be stored in cloud and retrieved based on constraints from device
 */
@AutoValue
@JsonDeserialize(builder = AutoValue_CloudCard.Builder.class)
public abstract class CloudCard {

    /**
     * Unique ID of the card provider.
     */
    @JsonProperty("producerId")
    public abstract String producerId();

    /**
     * Unique ID for the card instance
     */
    @JsonProperty("cardId")
    public abstract String cardId();

    /**
     * the instance id of the card.
     * This id distinguishes between different instances of a card with same cardId.
     */
    @Nullable
    @JsonProperty("instanceId")
    public abstract Long instanceId();

    /**
     * Information specifying how the card is presented
     */
    @Nullable
    @JsonProperty("presentationData")
    public abstract String presentationData();

    /**
     * Information specifying the version of the presentation data of the card
     */
    @Nullable
    @JsonProperty("presentationVersion")
    public abstract Integer presentationVersion();

    /**
     * Information specifying the required connectivity status for the card
     */
    @JsonProperty("requiredConnectionStatus")
    public abstract String requiredConnectionStatus();

    /**
     * Information specifying the rank of the card to be surfaced on device
     */
    @JsonProperty("rank")
    public abstract long rank();

    /**
     * Information specifying the required cache invalidation and other attributes
     */
    @Nullable
    @JsonProperty("cachingPolicy")
    public abstract CachingPolicy cachingPolicy();

    /**
     * Information specifying the time when the card was created
     */
    @Nullable
    @JsonProperty("createTime")
    public abstract Long createTime();

    /**
     * Additional arbitrary extras to pass along with the card
     */
    @Nullable
    @JsonProperty("extras")
    public abstract Map<String, String> extras();

    /**
     * Identifier for the type of the card.
     */
    @JsonProperty("cardType")
    public abstract String cardType();

    /**
     * Information about placeholder card.
     */
    @Nullable
    @JsonProperty("placeholderInfo")
    public abstract PlaceholderInfo placeholderInfo();

    /**
     * Information specifying the target for which this card is created
     */
    @JsonProperty("target")
    public abstract String target();

    /**
     * A nullable boxed flag, so absent, true and false are three distinct states.
     */
    @JsonProperty("isRecommendationCard")
    @Nullable
    public abstract Boolean isRecommendationCard();


    /**
     * Presets requiredConnectionStatus to "OnlineOrOffline" so callers may skip it. A builder
     * created directly, as the deserializer annotation names, starts without this value.
     */
    public static Builder builder() { return new AutoValue_CloudCard.Builder().requiredConnectionStatus("OnlineOrOffline"); }

    /**
     * Setter keys must stay in step with the accessor keys, since JSON is written from the
     * accessors and read through this builder.
     */
    @AutoValue.Builder
    public interface Builder {
        @JsonProperty("producerId")
        Builder producerId(String producerId);

        @JsonProperty("cardId")
        Builder cardId(String cardId);

        @JsonProperty("instanceId")
        Builder instanceId(@Nullable Long instanceId);

        @JsonProperty("presentationData")
        Builder presentationData(String presentationData);

        @JsonProperty("presentationVersion")
        Builder presentationVersion(@Nullable Integer presentationVersion);

        @JsonProperty("requiredConnectionStatus")
        Builder requiredConnectionStatus(String requiredConnectionStatus);

        /**
         * rank is a primitive long, so it can never be null and must be set before build().
         */
        @JsonProperty("rank")
        Builder rank(long rank);

        /**
         * A card carries its own cachingPolicy, separate from any policy on the output or Target
         * that holds it.
         */
        @JsonProperty("cachingPolicy")
        Builder cachingPolicy(@Nullable CachingPolicy cachingPolicy);

        @JsonProperty("createTime")
        Builder createTime(@Nullable Long createTime);

        @JsonProperty("extras")
        Builder extras(@Nullable Map<String, String> extras);

        /**
         * A plain string. The values declared in this package are CardType.REGULAR and
         * CardType.PLACEHOLDER.
         */
        @JsonProperty("cardType")
        Builder cardType(String cardType);

        @JsonProperty("placeholderInfo")
        Builder placeholderInfo(@Nullable PlaceholderInfo placeholderInfo);

        @JsonProperty("target")
        Builder target(String target);

        @JsonProperty("isRecommendationCard")
        Builder isRecommendationCard(@Nullable Boolean isRecommendationCard);

        CloudCard build();
    }
}
