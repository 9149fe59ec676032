/*
 * Builds a card made of one image plus an optional rating and optional primary and secondary text.
 * The Builder takes the image in its constructor and the rest through chained setters. create
 * builds the instance and validate requires only a non-null image. Copying, getImages,
 * getItemCount and removeItem all treat that single image as the card's only item, and it can
 * never be removed.
 */
package com.amazon.firecard.template;

import com.amazon.firecard.template.utils.ValidationException;
import com.amazon.firecard.template.utils.ValidationUtils;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Template 121.
 *
 * Shows an image and some text describing it.
 * Optionally displays a rating item.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
public class Template121 extends Template {

    private ImageItem imageItem;

    private RatingItem ratingItem;

    private String primaryText;

    private String secondaryText;

    private Template121() {
    }

    /**
     * Assigns the field references directly, so the copy and the source point at the same image
     * and rating objects.
     */
    public Template121(Template121 other) {
        super(other);
        this.imageItem = other.imageItem;
        this.ratingItem = other.ratingItem;
        this.primaryText = other.primaryText;
        this.secondaryText = other.secondaryText;
    }

    private Template121(Template121.Builder builder) {
        super(builder);
        this.imageItem = builder.imageItem;
        this.ratingItem = builder.ratingItem;
        this.primaryText = builder.primaryText;
        this.secondaryText = builder.secondaryText;
    }

    public ImageItem getImageItem() {
        return imageItem;
    }

    public RatingItem getRatingItem() {
        return ratingItem;
    }

    public String getPrimaryText() {
        return primaryText;
    }

    public String getSecondaryText() {
        return secondaryText;
    }

    @Override
    public Template copy() {
        return new Template121(this);
    }

    /**
     * Always a one-element list wrapping imageItem, which validate requires to be non-null for
     * built instances. The list is fixed-size, so callers cannot add or remove through it.
     */
    @Override
    public List<? extends ImageItem> getImages() {
        return Collections.singletonList(imageItem);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof Template121) || !super.equals(o)) {
            return false;
        }

        Template121 that = (Template121) o;

        return Objects.equals(imageItem, that.imageItem)
            && Objects.equals(primaryText, that.primaryText)
            && Objects.equals(ratingItem, that.ratingItem)
            && Objects.equals(secondaryText, that.secondaryText);
    }

    @Override
    public int hashCode() {
        return Objects.hash(imageItem, ratingItem, primaryText, secondaryText);
    }

    /**
     * Fixed at 1 to match getImages, where the single image is the only counted item.
     */
    @Override
    public int getItemCount() {
        return 1;
    }

    @Override
    public int getTemplateId() {
        return 121;
    }

    /**
     * The required image cannot be dropped, so this always reports false and leaves the template
     * unchanged.
     */
    @Override
    public boolean removeItem(Item item) {
        return false;
    }

    /**
     * Builder for {@link Template121}.
     */
    public static final class Builder extends Template.Builder<Template121, Template121.Builder> {
        private ImageItem imageItem;
        private RatingItem ratingItem;
        private String primaryText;
        private String secondaryText;

        /**
         * Only stores the image. A null image is accepted here and rejected later, when validate
         * runs.
         */
        public Builder(ImageItem imageItem) throws ValidationException {
            this.imageItem = imageItem;
        }

        /**
         * Optionally, add a rating item. Absent by default.
         * @param ratingItem the rating item
         * @return this builder instance
         */
        public Builder withRatingItem(RatingItem ratingItem) {
            this.ratingItem = ratingItem;
            return this;
        }

        /**
         * Optionally, add primary text. Absent by default.
         * @param primaryText the primary text
         * @return this builder instance
         */
        public Builder withPrimaryText(String primaryText) {
            this.primaryText = primaryText;
            return this;
        }

        /**
         * Optionally, add secondary text. Absent by default.
         * @param secondaryText the secondary text
         * @return this builder instance
         */
        public Builder withSecondaryText(String secondaryText) {
            this.secondaryText = secondaryText;
            return this;
        }

        @Override
        protected Template121 create() {
            return new Template121(this);
        }

        @Override
        protected void validate(Template121 template) throws ValidationException {
            // Checks the builder's field rather than template.imageItem. After create both hold
            // the same reference, so either check fails on a null image. The rating and text
            // fields are not checked and may stay null.
            ValidationUtils.checkNotNull(imageItem, "imageItem");
        }

        @Override
        protected Template121.Builder getBuilder() {
            return this;
        }
    }
}
