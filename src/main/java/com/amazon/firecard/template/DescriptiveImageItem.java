package com.amazon.firecard.template;

import com.amazon.firecard.template.utils.CopyUtils;
import com.amazon.firecard.template.utils.ValidationException;
import com.amazon.firecard.template.utils.ValidationUtils;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * An ImageItem that can display a set of descriptive texts along with the images.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
public class DescriptiveImageItem extends ImageItem implements DescriptiveItem {
    private String primaryText;
    private String secondaryText;
    private String tertiaryText;
    private Description description;

    private DescriptiveImageItem() {
        super();
    }

    private DescriptiveImageItem(BaseBuilder<? extends DescriptiveImageItem, ? extends BaseBuilder>
            builder) {
        super(builder);
        this.description = CopyUtils.copy(builder.description);
        this.primaryText = builder.primaryText;
        this.secondaryText = builder.secondaryText;
        this.tertiaryText = builder.tertiaryText;
    }

    private DescriptiveImageItem(DescriptiveImageItem item) {
        super(item);
        this.description = CopyUtils.copy(item.description);
        this.primaryText = item.primaryText;
        this.secondaryText = item.secondaryText;
        this.tertiaryText = item.tertiaryText;
    }

    @Override
    public DescriptiveImageItem copy() {
        // we have to override this method to return a type specific to DescriptiveImageItem
        return new DescriptiveImageItem(this);
    }

    /**
     * Get the primary text of the item.
     *
     * <p><i>The first line of the description's primary text.</i>
     *
     * @return The primary text of the item, possibly {@code null}.
     */
    @Override
    public String getPrimaryText() {
        return primaryText;
    }

    /**
     * Get the secondary text of the item.
     *
     * <p>This is used when the item needs more display space after the primary text.
     *
     * <p><i>The first line of the description's secondary text.</i>
     *
     * @return The secondary text of the item, possibly {@code null}.
     */
    @Override
    public String getSecondaryText() {
        return secondaryText;
    }

    /**
     * Get the tertiary text of the item.
     *
     * <p>Used when templates can display more text than the primary and secondary text.
     *
     * <p><i>The first line of the description's tertiary text.</i>
     *
     * @return The tertiary text of the item, possibly {@code null}.
     */
    @Override
    public String getTertiaryText() {
        return tertiaryText;
    }

    /**
     * Get the description object of this item.
     *
     * @return The description of the item, possibly {@code null}.
     */
    public Description getDescription() {
        return description;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (primaryText == null ? 0 : primaryText.hashCode());
        result = 31 * result + (secondaryText == null ? 0 : secondaryText.hashCode());
        result = 31 * result + (tertiaryText == null ? 0 : tertiaryText.hashCode());
        result = 31 * result + (description == null ? 0 : description.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DescriptiveImageItem)) {
            return false;
        }
        if (!super.equals(obj)) {
            return false;
        }
        final DescriptiveImageItem other = (DescriptiveImageItem) obj;
        return ((primaryText == null) ? (other.primaryText == null) :
                primaryText.equals(other.primaryText))
                && ((secondaryText == null) ? (other.secondaryText == null) :
                secondaryText.equals(other.secondaryText))
                && ((tertiaryText == null) ? (other.tertiaryText == null) :
                tertiaryText.equals(other.tertiaryText))
                && ((description == null) ? (other.description == null) :
                description.equals(other.description));
    }

    public abstract static class BaseBuilder<I extends DescriptiveImageItem,
            B extends BaseBuilder>
            extends ImageItem.BaseBuilder<I, B> {
        private String primaryText;
        private String secondaryText;
        private String tertiaryText;
        private Description description;

        @Deprecated
        BaseBuilder(Location primaryLocation, Location secondaryLocation, Location tertiaryLocation,
                String primaryText, String contentDescription) {
            // Add the primary image url
            super(primaryLocation, secondaryLocation, tertiaryLocation, contentDescription);
            this.primaryText = primaryText;
        }

        /**
         * Only for the descriptive flow
         */
        BaseBuilder(Location primaryLocation, Location secondaryLocation, Location tertiaryLocation,
                Description description, String primaryImageContentDescription){
            super(primaryLocation, secondaryLocation, tertiaryLocation, primaryImageContentDescription);
            this.description = description;
            this.primaryText =
                    description.getPrimaryText() != null ? description.getPrimaryText().lines().get(0)
                    : null;

            this.secondaryText =
                    description.getSecondaryText() != null ? description.getSecondaryText().lines().get(0)
                    : null;

            this.tertiaryText =
                    description.getTertiaryText() != null ? description.getTertiaryText().lines().get(0)
                    : null;
        }

        public B withDescription(Description description) {
            if (this.description == null && description != null) {
                this.description = description;
                this.primaryText =
                        description.getPrimaryText() != null ? description.getPrimaryText().lines().get(0)
                                : null;

                this.secondaryText =
                        description.getSecondaryText() != null ? description.getSecondaryText().lines().get(0)
                                : null;

                this.tertiaryText =
                        description.getTertiaryText() != null ? description.getTertiaryText().lines().get(0)
                                : null;
            }

            return getBuilder();
        }

        /**
         * Set the secondary text of the item.
         *
         * <p>Set this if the item needs more display space after the primary text.
         *
         * @param secondaryText Any nonempty string as the second line of the item.
         * @return this instance
         */
        @Deprecated
        public B withSecondaryText(String secondaryText) {
            // if they pass in a description object don't allow setting the individual fields
            if (this.description == null) {
                this.secondaryText = secondaryText;
            }
            return getBuilder();
        }

        /**
         * Set the tertiary text of the item.
         *
         * <p>Set this when there is more vertical display space after the primary and secondary
         * text.
         *
         * @param tertiaryText Any nonempty string as the third line of the item.
         * @return this instance
         */
        @Deprecated
        public B withTertiaryText(String tertiaryText) {
            // if they pass in a description object don't allow setting the individual fields
            if (this.description == null) {
                this.tertiaryText = tertiaryText;
            }
            return getBuilder();
        }

        @Override
        protected void validate(I item) throws ValidationException {
            super.validate(item);
            ValidationUtils.checkNotEmpty(item.getPrimaryText(), "primary text");
        }
    }

    /**
     * Builder to create an immutable DescriptiveImageItem.
     */
    public static final class Builder extends BaseBuilder<DescriptiveImageItem, Builder> {

        public Builder(String primaryImageUrl, String primaryText, String primaryImageContentDescription) {
            super(Location.from(primaryImageUrl).build(), null, null, primaryText,
                    primaryImageContentDescription);
        }


        public Builder(String primaryImageUrl, String tertiaryImageUrl, String primaryText,
                String primaryImageContentDescription) {
            super(Location.from(primaryImageUrl).build(), null,
                    Location.from(tertiaryImageUrl).build(), primaryText,
                    primaryImageContentDescription);
        }

        public Builder(String primaryImageUrl, String secondaryImageUrl, String tertiaryImageUrl,
                String primaryText, String primaryImageContentDescription) {
            super(Location.from(primaryImageUrl).build(),
                    Location.from(secondaryImageUrl).build(), Location.from(tertiaryImageUrl).build(),
                    primaryText, primaryImageContentDescription);
        }

        public Builder(Location location, String primaryText, String contentDescription){
            super(location, null, null, primaryText,
                    contentDescription);
        }

        public Builder(Location location, Location tertiaryLocation, String primaryText,
                String contentDescription){
            super(location, null, tertiaryLocation, primaryText,
                    contentDescription);
        }

        public Builder(Location location, Location secondaryLocation, Location tertiaryLocation,
                String primaryText, String contentDescription){
            super(location, secondaryLocation, tertiaryLocation, primaryText,
                    contentDescription);
        }

        public Builder(String primaryImageUrl, Description description, String primaryImageContentDescription) {
            super(Location.from(primaryImageUrl).build(), null, null, description,
                    primaryImageContentDescription);
        }

        @Override
        protected DescriptiveImageItem create() {
            return new DescriptiveImageItem(this);
        }

        @Override
        protected Builder getBuilder() {
            return this;
        }
    }
}
