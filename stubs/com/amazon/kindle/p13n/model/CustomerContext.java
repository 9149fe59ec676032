// Stand-in for the recommendations library's customer context: the customer and marketplace a request is made for.
package com.amazon.kindle.p13n.model;

import com.amazon.kindle.p13n.exception.PersonalizationException;

public class CustomerContext {
    private final String directedCustomerId;
    private final String marketplaceId;
    private final String countryOfResidence;
    private final String languageCode;

    private CustomerContext(final Builder builder) {
        this.directedCustomerId = builder.directedCustomerId;
        this.marketplaceId = builder.marketplaceId;
        this.countryOfResidence = builder.countryOfResidence;
        this.languageCode = builder.languageCode;
    }

    /** The customer whose recommendations, feedback and stored data a request concerns. */
    public String getDirectedCustomerId() {
        return directedCustomerId;
    }

    @Override
    public String toString() {
        return "CustomerContext{" + marketplaceId + ", " + countryOfResidence + ", " + languageCode + "}";
    }

    public static class Builder {
        private String directedCustomerId;
        private String marketplaceId;
        private String countryOfResidence;
        private String languageCode;

        public Builder setDirectedCustomerId(final String directedCustomerId) {
            this.directedCustomerId = directedCustomerId;
            return this;
        }

        public Builder setMarketplaceId(final String marketplaceId) {
            this.marketplaceId = marketplaceId;
            return this;
        }

        public Builder setCountryOfResidence(final String countryOfResidence) {
            this.countryOfResidence = countryOfResidence;
            return this;
        }

        public Builder setLanguageCode(final String languageCode) {
            this.languageCode = languageCode;
            return this;
        }

        public CustomerContext build() throws PersonalizationException {
            return new CustomerContext(this);
        }
    }
}
