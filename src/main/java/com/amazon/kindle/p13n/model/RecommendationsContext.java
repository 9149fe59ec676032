/*
 * Holds the parameters of a recommendations request (a widget group id, source ASINs with their
 * timestamps, a minimum and maximum recommendation count and a widget count), and instances can
 * only be created through the nested Builder. Builder.build() checks the id and the three counts
 * before calling the private constructor. Jackson reads JSON through the same Builder, using its
 * set-prefixed methods and then build(), so values read from JSON are checked the same way.
 * toString writes JSON through Utils.convertToJson, and equals and hashCode cover all six fields.
 */
package com.amazon.kindle.p13n.model;

import com.amazon.kindle.p13n.exception.PersonalizationException;
import com.amazon.kindle.p13n.service.Utils;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Fixes the key order in the JSON that toString produces.
 */
@JsonPropertyOrder({"widgetGroupId", "sourceAsins", "sourceAsinsTimestamps", "minRecommendations", "maxRecommendations", "numWidgets"})
@JsonDeserialize(builder = RecommendationsContext.Builder.class)
public class RecommendationsContext {

    private final String widgetGroupId;
    // Stored as the caller's list reference without a copy, and build() does not check it, so it
    // may be null.
    private final List<String> sourceAsins;
    private final int minRecommendations;
    private final int maxRecommendations;
    private final int numWidgets;
    // Stored as given, like sourceAsins; build() checks neither whether it is null nor whether its
    // length matches sourceAsins.
    private final List<Long> sourceAsinsTimestamps;

    // Private, so every instance comes from Builder.build() and has already passed its checks.
    private RecommendationsContext(String widgetGroupId, List<String> sourceAsins, int minRecommendations, int maxRecommendations, int numWidgets, List<Long> sourceAsinsTimestamps) {
        super();
        this.widgetGroupId = widgetGroupId;
        this.sourceAsins = sourceAsins;
        this.minRecommendations = minRecommendations;
        this.maxRecommendations = maxRecommendations;
        this.numWidgets = numWidgets;
        this.sourceAsinsTimestamps = sourceAsinsTimestamps;
    }

    public String getWidgetGroupId() {
        return widgetGroupId;
    }

    public List<String> getSourceAsins() {
        return sourceAsins;
    }

    public int getMinRecommendations() {
        return minRecommendations;
    }

    public int getMaxRecommendations() {
        return maxRecommendations;
    }

    public int getNumWidgets() {
        return numWidgets;
    }

    /*
     * @return return List of timestamps for the sourceAsins.
     */
    public List<Long> getSourceAsinsTimestamps() {
        return sourceAsinsTimestamps;
    }

    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof RecommendationsContext)) {
            return false;
        }
        RecommendationsContext recommendationsContext = (RecommendationsContext) other;
        // Compares field by field, with the lists compared by List.equals: the same elements must
        // appear in the same order, and two null lists count as equal.
        return new EqualsBuilder().append(widgetGroupId, recommendationsContext.widgetGroupId)
                .append(sourceAsins, recommendationsContext.sourceAsins)
                .append(sourceAsinsTimestamps, recommendationsContext.sourceAsinsTimestamps)
                .append(minRecommendations, recommendationsContext.minRecommendations)
                .append(maxRecommendations, recommendationsContext.maxRecommendations)
                .append(numWidgets, recommendationsContext.numWidgets).isEquals();
    }

    /**
     * Hash code built with HashCodeBuilder over the same fields as equals.
     */
    @Override
    public int hashCode() {
        // HashCodeBuilder requires both seed numbers to be odd; when a field is added, keep this
        // append chain in step with equals.
        return new HashCodeBuilder(4337, 457).append(widgetGroupId).append(sourceAsins)
                .append(sourceAsinsTimestamps).append(minRecommendations)
                .append(maxRecommendations).append(numWidgets).toHashCode();
    }

    /**
     * Returns a JSON string representation of the object.
     */
    @Override
    public String toString() {
        // If serialization throws, this falls back to Object.toString, so callers never see a
        // serialization exception.
        try {
            return Utils.convertToJson(this);
        } catch (Exception e) {
            return super.toString();
        }
    }

    // Jackson maps each JSON property to the builder method named "set" plus the property name,
    // for example minRecommendations to setMinRecommendations.
    @JsonPOJOBuilder(withPrefix = "set")
    public static class Builder {

        private String widgetGroupId;
        private List<String> sourceAsins;
        /**
         * The three int fields default to 0, which build() rejects, so each one must be set before
         * building.
         */
        private int minRecommendations;
        private int maxRecommendations;
        private int numWidgets;
        private List<Long> sourceAsinsTimestamps;

        public Builder() {
        }

        /**
         * Copies every value of an existing instance so that one field can be changed and a new
         * instance built, which build() checks again. The two lists are shared with the source
         * instance, not copied.
         */
        public Builder(RecommendationsContext recommendationsContext) {
            setWidgetGroupId(recommendationsContext.getWidgetGroupId());
            setSourceAsins(recommendationsContext.getSourceAsins());
            setMinRecommendations(recommendationsContext.getMinRecommendations());
            setMaxRecommendations(recommendationsContext.getMaxRecommendations());
            setNumWidgets(recommendationsContext.getNumWidgets());
            setSourceAsinsTimestamps(recommendationsContext.getSourceAsinsTimestamps());
        }

        /**
         * @param widgetGroupId Widget Group Id; required.
         * @return {@link Builder} instance
         */
        public Builder setWidgetGroupId(String widgetGroupId) {
            this.widgetGroupId = widgetGroupId;
            return this;
        }

        /**
         * @param sourceAsins List of source ASINs for the recommendations.
         * @return {@link Builder} instance
         */
        public Builder setSourceAsins(List<String> sourceAsins) {
            this.sourceAsins = sourceAsins;
            return this;
        }

        /**
         * @param minRecommendations Minimum number of recommendations we expect in response.
         * @return {@link Builder} instance
         */
        public Builder setMinRecommendations(int minRecommendations) {
            this.minRecommendations = minRecommendations;
            return this;
        }

        /**
         * @param maxRecommendations Maximum number of recommendations we expect in response.
         * @return {@link Builder} instance
         */
        public Builder setMaxRecommendations(int maxRecommendations) {
            this.maxRecommendations = maxRecommendations;
            return this;
        }

        /**
         * @param numWidgets Number of widgets in widgetGroup you are interested in.
         * @return {@link Builder} instance
         */
        public Builder setNumWidgets(int numWidgets) {
            this.numWidgets = numWidgets;
            return this;
        }

        /**
         * @param sourceAsinsTimestamps List of timestamps for the sourceAsins.
         * @return {@link Builder} instance
         */
        public Builder setSourceAsinsTimestamps(List<Long> sourceAsinsTimestamps) {
            this.sourceAsinsTimestamps = sourceAsinsTimestamps;
            return this;
        }

        /**
         * Validates input data and creates {@link RecommendationsContext} instance.
         *
         * @return Instance of {@link RecommendationsContext}.
         * @throws PersonalizationException if validation fails
         */
        public RecommendationsContext build() throws PersonalizationException {
            // Rejects null, empty and whitespace-only ids such as "  ".
            if (StringUtils.isBlank(widgetGroupId)) {
                throw new PersonalizationException("widgetGroupId is required");
            }

            // Both counts must be positive and min must not exceed max. For example, min 2 with
            // max 5 passes and 3 with 3 passes, but 5 with 2 throws and 0 with 5 throws.
            if (minRecommendations <= 0 || maxRecommendations <= 0 || minRecommendations > maxRecommendations) {
                throw new PersonalizationException("minRecommendations and maxRecommendations must each be a value greater than 0, and minRecommendations cannot be greater than maxRecommendations");
            }

            // Checked last, so with a blank id and numWidgets 0, only the id error is reported.
            if (numWidgets <= 0) {
                throw new PersonalizationException("numWidgets must be greater than 0");
            }

            return new RecommendationsContext(widgetGroupId, sourceAsins, minRecommendations, maxRecommendations, numWidgets, sourceAsinsTimestamps);
        }
    }
}
