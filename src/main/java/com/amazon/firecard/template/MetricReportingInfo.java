package com.amazon.firecard.template;

import com.amazon.firecard.template.utils.BaseBuilder;
import com.amazon.firecard.template.utils.Copyable;
import com.amazon.firecard.template.utils.ValidationException;
import com.amazon.firecard.template.utils.ValidationUtils;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Contains metric reporting information to report metrics related to this item.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
public class MetricReportingInfo implements Copyable {

    private final String slotName;
    private final String impressionId;
    private final List<Provider> providers;
    private final Long expiry;
    private final long creationTime;
    private final Map<String, String> weblabInfo;
    private final String reasonUnserved;
    private final boolean unserved;
    private final String reasonReplacement;

    private MetricReportingInfo(final MetricReportingInfo metricReportingInfo) {
        this(metricReportingInfo.slotName, metricReportingInfo.impressionId, metricReportingInfo.providers,
                metricReportingInfo.expiry, metricReportingInfo.creationTime, metricReportingInfo.weblabInfo,
                metricReportingInfo.reasonUnserved, metricReportingInfo.unserved, metricReportingInfo.reasonReplacement);
    }

    /**
     * Constructor used for construction and for deserialization with Jackson.
     *
     * @param slotName name of the slot for which this template is being served
     * @param impressionId ID for measuring impressions (i.e. how many times a card was seen by users)
     * @param providers a list of info providers ordered by priority.
     * @param expiry The epoch time in milliseconds after which the metrics for this template should not
     *        be honored. The behavior for handling of expired MetricReportingInfo is implementation dependent.
     * @param creationTime the time at which the associated template was processed to be served.
     * @param weblabInfo optional weblab info.
     * @param reasonUnserved the reason why this template was not served, null otherwise
     * @param unserved a flag to indicate whether or not the associated template was finally served
     * @param reasonReplacement the reason a card is showing a fallback card instead of the intended actual card
     */
    @JsonCreator
    private MetricReportingInfo(
            @JsonProperty("slotName") final String slotName,
            @JsonProperty("impressionId") final String impressionId,
            @JsonProperty("providers") final List<Provider> providers,
            @JsonProperty("expiry") final Long expiry,
            @JsonProperty("creationTime") final long creationTime,
            @JsonProperty("weblabInfo") final Map<String, String> weblabInfo,
            @JsonProperty("reasonUnserved") final String reasonUnserved,
            @JsonProperty("unserved") final boolean unserved,
            @JsonProperty("reasonReplacement") final String reasonReplacement) {

        this.slotName = slotName;
        this.impressionId = impressionId;
        this.expiry = expiry;
        this.providers = (providers == null)
                ? Collections.<Provider>emptyList()
                : Collections.unmodifiableList(new ArrayList<>(providers));

        this.creationTime = creationTime;

        this.weblabInfo = (weblabInfo == null)
                ? Collections.<String, String>emptyMap()
                : Collections.unmodifiableMap(new HashMap<>(weblabInfo));
        this.reasonUnserved = reasonUnserved;
        this.unserved = unserved;
        this.reasonReplacement = reasonReplacement;
    }

    public String getSlotName() {
        return slotName;
    }

    public String getImpressionId() {
        return impressionId;
    }

    public List<Provider> getProviders() {
        return providers;
    }

    public Long getExpiry() {
        return expiry;
    }

    public long getCreationTime() {
        return creationTime;
    }

    public Map<String, String> getWeblabInfo() {
        return weblabInfo;
    }

    public String getReasonUnserved() {
        return reasonUnserved;
    }

    public boolean isUnserved() {
        return unserved;
    }

    public String getReasonReplacement() {
        return reasonReplacement;
    }

    @Override
    public MetricReportingInfo copy() {
        return new MetricReportingInfo(this);
    }

    /**
     * Returns a copy of the current metric reporting info with the following changes:
     *    1. The unserved flag is set to true.
     *    2. The reason why the template was unserved is set to the provided reason.
     *
     * @param reason the reason why the template was not displayed
     * @return a copy of the current metric reporting with the updates mentioned above.
     */
    public MetricReportingInfo unservedCopy(final String reason) {
        return createUnservedCopy(this, reason);
    }

    private static MetricReportingInfo createUnservedCopy(final MetricReportingInfo metricReportingInfo, final String reason) {
        return new MetricReportingInfo(metricReportingInfo.slotName, metricReportingInfo.impressionId,
                metricReportingInfo.providers, metricReportingInfo.expiry, metricReportingInfo.creationTime,
                metricReportingInfo.weblabInfo, reason, true, metricReportingInfo.reasonReplacement);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final MetricReportingInfo that = (MetricReportingInfo) o;
        return slotName.equals(that.slotName) && impressionId.equals(that.impressionId) && providers.equals(that.providers)
                && weblabInfo.equals(that.weblabInfo) &&
                (reasonUnserved == null ? that.reasonUnserved == null : reasonUnserved.equals(that.reasonUnserved)) &&
                unserved == that.unserved &&
                (reasonReplacement == null ? that.reasonReplacement == null : reasonReplacement.equals(that.reasonReplacement));
    }

    @Override
    public int hashCode() {
        return Objects.hash(slotName, impressionId, providers);
    }


    /**
     * Info about a provider for metrics.
     */
    @JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
    public static class Provider implements Copyable {

        final String type;
        final Map<String, String> properties;

        private Provider(final Provider provider) {
            this(provider.type, provider.properties);
        }

        @JsonCreator
        private Provider(
                @JsonProperty("type") final String type,
                @JsonProperty("properties") final Map<String,String> properties) {
            this.type = type;
            this.properties = new HashMap<>(properties);
        }

        public String getType() {
            return type;
        }

        public Map<String, String> getProperties() {
            return properties;
        }

        @Override
        public Provider copy() {
            return new Provider(this);
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o) {
                return true;
            }

            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            final Provider provider = (Provider) o;
            return type.equals(provider.type) && properties.equals(provider.properties);
        }

        @Override
        public int hashCode() {
            return Objects.hash(type, properties);
        }

        /**
         * Builder class for {@link Provider}.
         */
        public static final class Builder extends BaseBuilder<Provider, Provider.Builder> {

            private final String type;
            private final Map<String, String> properties = new LinkedHashMap<>();

            /**
             * Create a new instance of this class.
             *
             * @param  type
             *              type of the provider {@link #type}.
             */
            public Builder(final String type) {
                this.type = type;
            }

            /**
             * Add a new property to {@link #properties}.
             *
             * @param name name of the property.
             * @param value value of the property.
             *
             * @return this instance of builder
             */
            public Provider.Builder withProperty(final String name, final String value) {
                properties.put(name, value);
                return this;
            }

            /**
             * Adds properties to {@link #properties}. The input collection is added to the existing properties.
             *
             * @param keyValuePairs the collection of properties to be added.
             * @return this instance of builder
             */
            public Provider.Builder withProperties(final Map<String, String> keyValuePairs) {
                if (keyValuePairs != null) {
                    properties.putAll(keyValuePairs);
                }
                return this;
            }

            @Override
            protected Provider create() {
                return new Provider(type, properties);
            }

            @Override
            protected void validate(final Provider product) throws ValidationException {
                ValidationUtils.checkNotEmpty(product.type, "type");
                ValidationUtils.checkNotEmpty(product.properties, "properties");
            }

            @Override
            protected Provider.Builder getBuilder() {
                throw new AbstractMethodError();
            }
        }
    }


    /**
     * Builder class for {@link MetricReportingInfo}.
     */
    public static final class Builder extends BaseBuilder<MetricReportingInfo, Builder> {

        private final String slotName;
        private final String impressionId;
        private final List<Provider> providers = new LinkedList<>();
        private final Map<String, String> weblabInfo = new HashMap<>();
        private Long expiry;
        private long creationTime;
        private String reasonUnserved;
        private boolean unserved;
        private String reasonReplacement;

        /**
         * Create a new instance of this class.
         *
         * @param  slotName
         *              name of the slot {@link #slotName}.
         * @param impressionId ID for measuring impressions
         */
        public Builder(
                final String slotName,
                final String impressionId) {
            this.slotName = slotName;
            this.impressionId = impressionId;
            this.creationTime = System.currentTimeMillis();
        }

        /**
         * Adds a provider info
         *
         * @param provider provider info
         * @return this instance of builder
         */
        public Builder withProvider(final Provider provider) {
            providers.add(provider);
            return this;
        }

        /**
         * Adds a list of provider info
         *
         * @param providers provider info
         * @return this instance of builder
         */
        public Builder withProviders(final Provider...providers) {
            Collections.addAll(this.providers, providers);
            return this;
        }

        /**
         * Adds a list of provider info
         *
         * @param providers provider info
         * @return this instance of builder
         */
        public Builder withProviders(final Collection<Provider> providers) {
            this.providers.addAll(providers);
            return this;
        }

        /**
         *
         * @param name weblab name
         * @param treatment weblab treatment
         * @return this instance of builder
         */
        public Builder withWeblabInfo(final String name, final String treatment){
            weblabInfo.put(name, treatment);
            return this;
        }

        /**
         * Sets the expiry of the metrics in the generated card.
         *
         * @param expiry epoch in milliseconds after which the metrics for this template should not be
         *               honored. The behavior for handling of expired metric reporting info is
         *               implementation dependent.
         * @return this instance of builder
         */
        public Builder withExpiry(final Long expiry) {
            this.expiry = expiry;
            return this;
        }

        /**
         * Sets the epoch time for creation of this template.
         * This defaults to the current system time.
         *
         * @param creationTime Time in milliseconds for creation of this item.
         * @return this instance of builder
         */
        public Builder withCreationTime(final long creationTime) {
            this.creationTime = creationTime;
            return this;
        }

        /**
         * Sets the reason why the content for this template was not displayed and marks this template as not served.
         *
         * @param reason reason for why this template was not served
         * @return this instance of builder
         */
        public Builder isUnserved(final String reason) {
            this.reasonUnserved = reason;
            this.unserved = true;
            return this;
        }

        /**
         * sets the reason why another card is appearing in place of the actual item for this template.
         *
         * @param reason the reason why another card is found in place of the actual item for this template.
         * @return this instance of builder
         */
        public Builder withReasonReplacement(final String reason) {
            this.reasonReplacement = reason;
            return this;
        }

        @Override
        protected MetricReportingInfo create() {
            return new MetricReportingInfo(slotName, impressionId, providers,
                                           expiry, creationTime, weblabInfo,
                                           this.reasonUnserved,
                                           this.unserved,
                                           this.reasonReplacement);
        }

        @Override
        protected void validate(final MetricReportingInfo product) throws ValidationException {
            ValidationUtils.checkNotEmpty(slotName, "slot name");
            ValidationUtils.checkNotEmpty(impressionId, "impression ID");
        }

        @Override
        protected Builder getBuilder() {
            throw new AbstractMethodError();
        }
    }
}
