package com.amazon.firecard.template;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * A branded image.
 *
 * This class extends Image Items to include Content Branding for an image.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
public final class BrandedImageItem extends ImageItem {
    private List<Branding> branding;

    protected BrandedImageItem() {
    }

    private BrandedImageItem(BrandedImageItem.Builder builder) {
        super(builder);
        this.branding = builder.branding == null ? Collections.emptyList() : Collections.unmodifiableList(builder.branding);
    }

    @Override
    public BrandedImageItem copy() {
        return new BrandedImageItem(this);
    }

    private BrandedImageItem(BrandedImageItem BrandedImageItem) {
        super(BrandedImageItem);
        this.branding = BrandedImageItem.branding;
    }

    public List<Branding> getBranding() {
        return this.branding;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode() * 31;
        result = result + (this.branding == null ? 0 : this.branding.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object instanceof BrandedImageItem && super.equals(object)) {
            BrandedImageItem that = (BrandedImageItem) object;
            return Objects.equals(this.branding, that.branding);
        }
        return false;
    }

    public static final class Builder extends ImageItem.BaseBuilder<BrandedImageItem, Builder> {
        private List<Branding> branding = Collections.emptyList();

        /**
         * Creates a builder to create an instance of {@link BrandedImageItem}.
         *
         * @param primaryLocation represents the main source of the image.
         * @param secondaryLocation a URL representing a lower quality source of the image.
         * @param tertiaryLocation a URL representing the source of an asset to be displayed with the main image.
         * @param contentDescription the content description used to describe image items for accessibility.
         */
        public Builder(Location primaryLocation, Location secondaryLocation, Location tertiaryLocation, String contentDescription) {
            super(primaryLocation, secondaryLocation, tertiaryLocation, contentDescription);
        }

        /**
         * Creates a builder to create an instance of {@link BrandedImageItem}.
         *
         * @param primaryLocation represents the main source of the image.
         * @param tertiaryLocation a URI representing the source of an asset to be displayed with the main image.
         * @param contentDescription the content description used to describe image items for accessibility.
         */
        public Builder(Location primaryLocation, Location tertiaryLocation, String contentDescription) {
            super(primaryLocation, null, tertiaryLocation, contentDescription);
        }

        /**
         * Creates a builder to create an instance of {@link BrandedImageItem}.
         *
         * @param primaryLocation represents the main source of the image.
         * @param contentDescription the content description used to describe image items for accessibility.
         */
        public Builder(Location primaryLocation, String contentDescription) {
            super(primaryLocation, null, null, contentDescription);
        }

        /**
         * Creates a builder to create an instance of {@link BrandedImageItem}.
         *
         * @param primaryUrl a URL representing the source of the image.
         * @param contentDescription the content description used to describe image items for accessibility.
         */
        public Builder(String primaryUrl, String contentDescription) {
            super(Location.from(primaryUrl).build(), null, null, contentDescription);
        }

        /**
         * Creates a builder to create an instance of {@link BrandedImageItem}.
         *
         * @param primaryUrl a URL representing the source of the image.
         * @param tertiaryUrl a URL representing the source of an asset to be displayed with the main image.
         * @param contentDescription the content description used to describe image items for accessibility.
         */
        public Builder(String primaryUrl, String tertiaryUrl, String contentDescription) {
            super(Location.from(primaryUrl).build(), null, Location.from(tertiaryUrl).build(), contentDescription);
        }

        /**
         * Creates a builder to create an instance of {@link BrandedImageItem}.
         *
         * @param primaryUrl a URL representing the source of the image.
         * @param secondaryUrl a URL representing a lower quality source of the image.
         * @param tertiaryUrl a URL representing the source of an asset to be displayed with the main image.
         * @param contentDescription the content description used to describe image items for accessibility.
         */
        public Builder(String primaryUrl, String secondaryUrl, String tertiaryUrl, String contentDescription) {
            super(Location.from(primaryUrl).build(), Location.from(secondaryUrl).build(), Location.from(tertiaryUrl).build(), contentDescription);
        }

        /**
         * Sets the {@link BrandedImageItem#branding} field.
         *
         * @param branding The branding on the image.
         * @return this builder.
         */
        public BrandedImageItem.Builder withBranding(List<Branding> branding) {
            this.branding = branding;
            return this.getBuilder();
        }

        @Override
        protected BrandedImageItem create() {
            return new BrandedImageItem(this);
        }

        @Override
        protected BrandedImageItem.Builder getBuilder() {
            return this;
        }
    }

    /**
     * Accepted branding types
     */
    public enum Branding {
        /**
         * Kindle Unlimited
         */
        KINDLE_UNLIMITED,

        /**
         * Prime Reading
         */
        PRIME_READING
    }
}
