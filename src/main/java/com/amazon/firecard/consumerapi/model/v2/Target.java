package com.amazon.firecard.consumerapi.model.v2;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * Target object containing core fields.
 */
@AutoValue
@JsonDeserialize(builder = AutoValue_Target.Builder.class)
public abstract class Target {

    /**
     * Invoke AutoValue's builder interface
     *
     * @return AutoValue Builder
     */
    public static Builder builder() {
        // Only targetId is required. The other six properties are @Nullable and stay null when
        // their keys are absent or null, so readers must null-check each one. cards, errors and
        // cachingPolicy may all be present together, since nothing here makes them exclusive.
        // filterCategoryRules elements are read polymorphically through the "__type" property
        // declared on FilterCategoryRule, so each rule in JSON needs that property.
        // displayProperties is untyped, so Jackson fills its values with plain maps, lists,
        // strings, numbers and booleans as found in the JSON.
        return new AutoValue_Target.Builder();
    }

    /**
     * Get the targetId
     *
     * @return target id
     */
    @JsonProperty("targetId")
    public abstract String targetId();

    /**
     * Get the cards
     *
     * @return cards
     */
    @Nullable
    @JsonProperty("cards")
    public abstract List<CloudCard> cards();

    /**
     * Get the errors
     *
     * @return errors
     */
    @Nullable
    @JsonProperty("errors")
    public abstract List<ErrorInfo> errors();

    /**
     * Get the filterCategories
     *
     * @return filterCategories
     */
    @Nullable
    @JsonProperty("filterCategories")
    public abstract List<FilterCategory> filterCategories();

    /**
     * Get the displayProperties
     *
     * @return displayProperties
     */
    @Nullable
    @JsonProperty("displayProperties")
    public abstract Map<String, Object> displayProperties();

    /**
     * Get the filterCategoryRules
     *
     * @return filterCategoryRules
     */
    @Nullable
    @JsonProperty("filterCategoryRules")
    public abstract List<FilterCategoryRule> filterCategoryRules();

    /**
     * Get the cachingPolicy
     *
     * @return cachingPolicy
     */
    @Nullable
    @JsonProperty("cachingPolicy")
    public abstract CachingPolicy cachingPolicy();

    /**
     * Providing a custom builder here to support static builder pattern in AutoValue
     */
    @AutoValue.Builder
    public interface Builder {

        /**
         * Set the targetId
         *
         * @param targetId target ID to be set
         * @return current builder object
         */
        @JsonProperty("targetId")
        Builder targetId(String targetId);

        /**
         * Set the cards
         *
         * @param cards cards to be set
         * @return current builder object
         */
        @JsonProperty("cards")
        Builder cards(@Nullable List<CloudCard> cards);

        /**
         * Set the errors
         *
         * @param errors errors to be set
         * @return current builder object
         */
        @JsonProperty("errors")
        Builder errors(@Nullable List<ErrorInfo> errors);

        /**
         * Set the filterCategories
         *
         * @param filterCategories filterCategories to be set
         * @return current builder object
         */
        @JsonProperty("filterCategories")
        Builder filterCategories(@Nullable List<FilterCategory> filterCategories);

        /**
         * Set the displayProperties
         *
         * @param displayProperties displayProperties to be set
         * @return current builder object
         */
        @JsonProperty("displayProperties")
        Builder displayProperties(@Nullable Map<String, Object> displayProperties);

        /**
         * Set the filterCategoryRules
         *
         * @param filterCategoryRules filterCategoryRules to be set
         * @return current builder object
         */
        @JsonProperty("filterCategoryRules")
        Builder filterCategoryRules(@Nullable List<FilterCategoryRule> filterCategoryRules);

        /**
         * Set the cachingPolicy
         *
         * @param cachingPolicy cachingPolicy to be set
         * @return current builder object
         */
        @JsonProperty("cachingPolicy")
        Builder cachingPolicy(@Nullable CachingPolicy cachingPolicy);

        /**
         * Build an Target object
         *
         * @return Target immutable object instance
         */
        Target build();
    }
}
