/*
 * Models a card with a single image, primary, secondary and tertiary text items, a boxed
 * background color and a cancel action. The Builder receives the image, the texts and the color
 * through its constructor and offers no setters, and validate rejects a template missing the
 * image, its large image source, the primary or secondary text, or the color. The tertiary text
 * may be null. The builder never sets the cancel action, so only the copy constructor and the
 * deserialization path can give it a value. equals and hashCode treat all six fields as null-safe,
 * on top of the base template's state.
 */
package com.amazon.firecard.template;

import com.amazon.firecard.action.Action;
import com.amazon.firecard.template.utils.CopyUtils;
import com.amazon.firecard.template.utils.ValidationException;
import com.amazon.firecard.template.utils.ValidationUtils;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Template55 shows a textual image editorial alone: one image, a primary, secondary and optional
 * tertiary text on a background color, and an optional cancel action (set in the card's JSON).
 *
 * @see Template
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
public final class Template55 extends Template {
    private ImageItem image;
    private TextItem primaryText;
    private TextItem secondaryText;
    private TextItem tertiaryText;
    /**
     * Boxed so an unset color can be detected; validate requires it to be non-null.
     */
    private Integer backgroundColor;
    /**
     * Left null by the builder constructor; the copy constructor copies it like the other fields.
     */
    private Action cancelAction;

    /**
     * Used for deserialization
     */
    @SuppressWarnings("unused")
    private Template55() {
    }

    private Template55(final Builder builder) {
        super(builder);
        image = builder.image;
        primaryText = builder.primaryText;
        secondaryText = builder.secondaryText;
        tertiaryText = builder.tertiaryText;
        backgroundColor = builder.backgroundColor;
    }

    private Template55(final Template55 template) {
        super(template);
        // Each item and the action go through CopyUtils, while the Integer is immutable and
        // shared.
        image = CopyUtils.copy(template.image);
        primaryText = CopyUtils.copy(template.primaryText);
        secondaryText = CopyUtils.copy(template.secondaryText);
        tertiaryText = CopyUtils.copy(template.tertiaryText);
        backgroundColor = template.backgroundColor;
        cancelAction = CopyUtils.copy(template.cancelAction);
    }

    @Override
    public Template55 copy() {
        return new Template55(this);
    }

    @Override
    public List<ImageItem> getImages() {
        // Returns a one-element list while the image is set and an empty list after removeItem
        // clears it, matching getItemCount.
        return (image != null) ? Collections.singletonList(image) : Collections.<ImageItem>emptyList();
    }

    @Override
    public int getItemCount() {
        // Always 0 or 1, because the only item counted is the single image.
        return (image != null) ? 1 : 0;
    }

    @Override
    public boolean removeItem(final Item item) {
        // Comparing item.equals(image) handles a null image field, and the null check on item
        // avoids a call on null; a match clears the image, so later calls to getImages return an
        // empty list.
        if (item != null && item.equals(image)) {
            image = null;
            return true;
        }
        return false;
    }

    public TextItem getPrimaryText() {
        return primaryText;
    }

    public TextItem getSecondaryText() {
        return secondaryText;
    }

    public TextItem getTertiaryText() {
        return tertiaryText;
    }

    public int getBackgroundColor() {
        // Unboxes the Integer into an int.
        return backgroundColor;
    }

    public Action getCancelAction() {
        return cancelAction;
    }

    @Override
    public int getTemplateId() {
        return 55;
    }

    @Override
    public int hashCode() {
        int hash = super.hashCode();
        // Objects.hash over all six fields, nulls included, is then combined with the base hash
        // using 31.
        hash = 31 * hash + Objects.hash(image, primaryText, secondaryText, tertiaryText, backgroundColor,
                cancelAction);
        return hash;
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (!super.equals(other) || Template55.class != other.getClass()) {
            return false;
        }
        final Template55 that = (Template55) other;
        // Objects.equals compares each field null-safely, so two templates with no tertiary text
        // or no cancel action still match.
        return Objects.equals(image, that.image)
                && Objects.equals(primaryText, that.primaryText)
                && Objects.equals(secondaryText, that.secondaryText)
                && Objects.equals(tertiaryText, that.tertiaryText)
                && Objects.equals(backgroundColor, that.backgroundColor)
                && Objects.equals(cancelAction, that.cancelAction);
    }

    /**
     * Builder used to create {@link Template55}. Validation fails without the image (with its large
     * image path), the primary or secondary text, or the background color.
     */
    public static final class Builder extends Template.Builder<Template55, Builder> {
        private final ImageItem image;
        private final TextItem primaryText;
        private final TextItem secondaryText;
        private final TextItem tertiaryText;
        private final Integer backgroundColor;

        /**
         * Every value comes through this constructor and the fields are final, so a builder cannot
         * be changed after it is created.
         */
        public Builder(final ImageItem image, final TextItem primaryText, final TextItem secondaryText,
                       final TextItem tertiaryText, final Integer backgroundColor) {
            this.image = image;
            this.primaryText = primaryText;
            this.secondaryText = secondaryText;
            this.tertiaryText = tertiaryText;
            this.backgroundColor = backgroundColor;
        }

        @Override
        protected Builder getBuilder() {
            return this;
        }

        @Override
        protected Template55 create() {
            return new Template55(this);
        }

        @Override
        protected void validate(final Template55 template) throws ValidationException {
            ValidationUtils.checkNotNull(template.image, "image");
            // Wraps the one image in a list so the list-based check can be reused; only a large
            // image source is required, not a small one.
            TemplateUtils.checkLargeImagePath(Collections.singletonList(template.image));
            ValidationUtils.checkNotNull(template.primaryText, "primaryText");
            ValidationUtils.checkNotNull(template.secondaryText, "secondaryText");
            // No check is made on tertiaryText, so that text stays optional.
            ValidationUtils.checkNotNull(template.backgroundColor, "backgroundColor");
        }
    }
}
