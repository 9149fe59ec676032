package com.amazon.firecard.template;

import com.amazon.firecard.template.utils.ValidationException;
import com.amazon.firecard.template.utils.ValidationUtils;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Template 119.
 * Displays a primary image, logo, description and link.
 * Additionally can display background image and color.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
public class Template119 extends Template {
    /**
     * Primary image to display within the card view.
     */
    private ImageItem mainImage;

    /**
     * The logo displayed on the card.
     */
    private ImageItem logoImage;

    /**
     * Background image to display behind other elements of the card view.
     */
    private ImageItem backgroundImage;

    /**
     * A text item to display the description of the card item.
     */
    private TextItem description;

    /**
     * A text item to display a link for the card item.
     */
    private TextItem link;

    /**
     * The card's background color.
     */
    private int backgroundColor = 0x00000000;

    private Template119() { }

    private Template119(Template119.Builder builder) {
        super(builder);
        this.mainImage = builder.mainImage;
        this.logoImage = builder.logoImage;
        this.backgroundImage = builder.backgroundImage;
        this.backgroundColor = builder.backgroundColor;
        this.description = builder.description;
        this.link = builder.link;
    }

    public Template119(Template119 other) {
        super(other);
        this.mainImage = other.mainImage;
        this.logoImage = other.logoImage;
        this.backgroundImage = other.backgroundImage;
        this.backgroundColor = other.backgroundColor;
        this.description = other.description;
        this.link = other.link;
    }

    public ImageItem getMainImage() {
        return mainImage;
    }

    public ImageItem getLogoImage() {
        return logoImage;
    }

    public ImageItem getBackgroundImage() {
        return backgroundImage;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public TextItem getDescription() {
        return description;
    }

    public TextItem getLink() {
        return link;
    }

    @Override
    public Template copy() {
        return new Template119(this);
    }

    @Override
    public int getItemCount() {
        return getImages().size();
    }

    @Override
    public List<? extends ImageItem> getImages() {
        List<ImageItem> items = new ArrayList<>( Arrays.asList( mainImage, logoImage ));
        if (backgroundImage != null) {
            items.add(backgroundImage);
        }
        return items;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof Template119) || !super.equals(o)) {
            return false;
        }

        Template119 that = (Template119) o;
        return mainImage.equals(that.mainImage)
            && logoImage.equals(that.logoImage)
            && Objects.equals(backgroundImage, that.backgroundImage)
            && Objects.equals(backgroundColor, that.backgroundColor)
            && description.equals(that.description)
            && link.equals(that.link);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mainImage, logoImage, backgroundImage, backgroundColor, description, link);
    }

    @Override
    public int getTemplateId() {
        return 119;
    }

    @Override
    public boolean removeItem(Item item) {
        return false;
    }

    /**
     * Builder for {@link Template119}.
     */
    public static final class Builder extends Template.Builder<Template119, Template119.Builder> {
        private ImageItem mainImage;
        private ImageItem logoImage;
        private TextItem description;
        private TextItem link;
        private ImageItem backgroundImage;
        private int backgroundColor = 0x00000000;

        private final String DEFAULT_IMAGE_CONTENT_DESCRIPTION = "image";

        /**
         * Constructor for the Builder.
         * @param mainLocation location of the main image
         * @param logoLocation location of the logo image
         * @param description text item for the description
         * @param link link for this card item
         * @throws ValidationException when the given input fails any validation checks
         */
        public Builder(ImageItem.Location mainLocation, ImageItem.Location logoLocation,
            TextItem description, TextItem link) throws ValidationException {
            mainImage = new ImageItem.Builder(mainLocation, DEFAULT_IMAGE_CONTENT_DESCRIPTION).build();
            logoImage = new ImageItem.Builder(logoLocation, DEFAULT_IMAGE_CONTENT_DESCRIPTION).build();
            this.description = description;
            this.link = link;
        }

        /**
         * Optionally, add background image to display behind other elements of the card view.
         * @param image the background image
         * @return this builder instance
         */
        public Builder withBackgroundImage(ImageItem image) {
            this.backgroundImage = image;
            return this;
        }

        /**
         * Optionally, add the card's background color.
         * @param backgroundColor the color value
         * @return this builder instance
         */
        public Builder withBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        @Override
        protected Template119 create() {
            return new Template119(this);
        }

        @Override
        protected void validate(Template119 template) throws ValidationException {
            ValidationUtils.checkNotNull(mainImage, "main image");
            ValidationUtils.checkNotNull(logoImage, "logo image");
            ValidationUtils.checkNotNull(description, "description");
            ValidationUtils.checkNotEmpty(description.getText(), "description text");
            ValidationUtils.checkNotNull(link, "link");
            ValidationUtils.checkNotEmpty(link.getText(), "link text");
            ValidationUtils.checkNotNull(link.getPrimaryAction(), "link action");

            TemplateUtils.checkLargeImagePath(Arrays.asList(mainImage, logoImage));
            if (backgroundImage != null) {
                TemplateUtils.checkLargeImagePath(Collections.singletonList(backgroundImage));
            }
        }

        @Override
        protected Template119.Builder getBuilder() {
            return this;
        }
    }
}
