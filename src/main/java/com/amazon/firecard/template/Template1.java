package com.amazon.firecard.template;

import com.amazon.firecard.template.utils.CopyUtils;
import com.amazon.firecard.template.utils.ValidationException;
import com.amazon.firecard.template.utils.ValidationUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Template type 1: ImageItems with a header/footer.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
public final class Template1 extends Template {
    @JsonIgnore
    private final CompatibilityTextItem compatHeader = new CompatibilityTextItem() {
        @Override
        protected String getDeserializedString() {
            return header;
        }

        @Override
        protected TextItem getDeserializedTextItem() {
            return extendedHeader;
        }
    };
    private String header;
    private TextItem extendedHeader;
    private TextItem footer;
    private List<ImageItem> images;

    /**
     * Create a Template1 for deserialization.
     */
    private Template1() {
    }

    private Template1(final Builder builder) {
        super(builder);
        this.header = builder.header != null && !builder.header.lines().isEmpty()
                ? builder.header.lines().get(0) : null;
        this.extendedHeader = builder.header;
        this.footer = builder.footer;
        this.images = new ArrayList<>(builder.images);
    }

    /**
     * Create a copy of a Template1.
     *
     * @param template Template to copy
     */
    public Template1(final Template1 template) {
        super(template);
        this.header = template.header;
        this.extendedHeader = CopyUtils.copy(template.extendedHeader);
        this.footer = CopyUtils.copy(template.footer);
        this.images = CopyUtils.copyList(template.images);
    }

    @Override
    public Template1 copy() {
        return new Template1(this);
    }

    @Override
    public int getItemCount() {
        return images != null ? images.size() : 0;
    }

    @Override
    public List<ImageItem> getImages() {
        return images;
    }

    @Override
    public boolean removeItem(final Item item) {
        if (item instanceof ImageItem && images != null) {
            if (images.remove(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return Template's header, or <code>null</code> if none exists
     * @deprecated use  {@link #getHeaderLines()}. Returns the first line of the text specified for the header.
     */
    @Override
    @Deprecated
    public String getHeader() {
        final TextItem collapsed = compatHeader.getCollapsedTextItem();
        return collapsed != null && !collapsed.lines().isEmpty() ? collapsed.lines().get(0) : null;
    }

    /**
     * @return Template's header, or <code>null</code> if none exists
     */
    public TextItem getHeaderLines() {
        return compatHeader.getCollapsedTextItem();
    }

    @Override
    public TextItem getFooter() {
        return footer;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Template1)) {
            return false;
        }
        if (!super.equals(obj)) {
            return false;
        }
        final Template1 other = (Template1) obj;
        final TextItem header = compatHeader.getCollapsedTextItem();
        final TextItem otherHeader = other.compatHeader.getCollapsedTextItem();
        return (footer == null ? other.footer == null : footer.equals(other.footer)) &&
                (header == null ? otherHeader == null : header.equals(otherHeader)) &&
                (images == null ? other.images == null : images.equals(other.images));
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        final TextItem header = compatHeader.getCollapsedTextItem();
        result = 31 * result + (header != null ? header.hashCode() : 0);
        result = 31 * result + (footer != null ? footer.hashCode() : 0);
        result = 31 * result + (images != null ? images.hashCode() : 0);
        return result;
    }

    @Override
    public int getTemplateId() {
        return 1;
    }

    /**
     * Builder for {@link Template1} objects. Collect fields and construct.
     * The builder requires at least one image item, and checks the large
     * and small image paths of the images.
     */
    public static final class Builder extends Template.Builder<Template1, Builder> {
        private final List<ImageItem> images = new ArrayList<>();
        private TextItem header;
        private TextItem footer;

        /**
         * Set images for the template, discarding any existing images.
         * If the image list is <code>null</code>, the image list is cleared.
         *
         * @param images Template images
         * @return This builder
         */
        public Builder withImages(final List<ImageItem> images) {
            this.images.clear();
            if (images != null) {
                this.images.addAll(images);
            }
            return this;
        }

        /**
         * Set a header for the template to display.
         *
         * @param header Template header
         * @return This builder
         */
        public Builder withHeader(final String header) {
            try {
                this.header = new TextItem.Builder(header).build();
            } catch (final ValidationException e) {
                this.header = null;
            }
            return this;
        }

        /**
         * Set a header for the template to display.
         *
         * @param headerText Template header
         * @return This builder
         */
        public Builder withHeaderLines(final TextItem headerText) {
            this.header = headerText;
            return this;
        }

        /**
         * Set a footer for the template to display.
         *
         * @param footer Template footer
         * @return This builder
         */
        public Builder withFooter(final TextItem footer) {
            this.footer = footer;
            return this;
        }

        @Override
        protected Template1 create() {
            return new Template1(this);
        }

        @Override
        protected void validate(final Template1 template) throws ValidationException {
            ValidationUtils.checkNotEmpty(template.images, "images");
            TemplateUtils.checkLargeAndSmallImagePaths(template.images);
        }

        @Override
        protected Builder getBuilder() {
            return this;
        }
    }
}
