/*
 * Holds the data for layout 40: a list of DescriptiveImageItem, header lines and a TextItem
 * footer. The header is stored twice, as its first line in header and as the full TextItem in
 * extendedHeader. Every header read, plus hashCode and equals, uses the value compatHeader derives
 * from those two fields. The nested Builder provides create() and validate() to Template.Builder,
 * and copy() goes through the private copy constructor. Jackson records the class name as the type
 * id because of @JsonTypeInfo.
 */
package com.amazon.firecard.template;

import com.amazon.firecard.template.utils.CopyUtils;
import com.amazon.firecard.template.utils.ValidationException;
import com.amazon.firecard.template.utils.ValidationUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Template40 contains a list of {@link DescriptiveImageItem}, header lines and a footer.
 *
 * @see Template
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
public final class Template40 extends Template {
    /**
     * Reads header and extendedHeader at call time, so it sees values set by either constructor or
     * by deserialization.
     */
    @JsonIgnore
    private final CompatibilityTextItem compatHeader = new CompatibilityTextItem() {
        // The anonymous object exists before the constructor body sets header or extendedHeader,
        // so it must fetch them on each call rather than at creation.
        @Override
        protected String getDeserializedString() {
            return Template40.this.header;
        }

        @Override
        protected TextItem getDeserializedTextItem() {
            return Template40.this.extendedHeader;
        }
    };

    private List<DescriptiveImageItem> items;
    /**
     * header keeps just the first line; extendedHeader keeps the full TextItem the builder held.
     */
    private String header;
    private TextItem extendedHeader;
    private TextItem footer;

    /**
     * Used for deserialization
     */
    @SuppressWarnings("unused")
    private Template40() {
    }

    private Template40(final Builder builder) {
        super(builder);
        // For header lines ["New", "Arrivals"] this stores "New"; a null TextItem, or one with no
        // lines, stores null.
        header = builder.header != null && !builder.header.lines().isEmpty() ? builder.header.lines().get(0) : null;
        extendedHeader = builder.header;
        // The builder's list is copied so that adding items to the builder after build() does not
        // alter this template.
        items = new ArrayList<>(builder.items);
        footer = builder.footer;
    }

    private Template40(final Template40 template) {
        super(template);
        // The String is shared as is because it is immutable, while the other fields are passed
        // through CopyUtils.
        header = template.header;
        extendedHeader = CopyUtils.copy(template.extendedHeader);
        footer = CopyUtils.copy(template.footer);
        items = CopyUtils.copyList(template.items);
    }

    @Override
    public Template40 copy() {
        return new Template40(this);
    }

    @Override
    public int getItemCount() {
        // A null items field, possible after the deserialization constructor, yields 0.
        return (items != null) ? items.size() : 0;
    }

    @Override
    public List<DescriptiveImageItem> getImages() {
        // Hands out the internal list itself, so modifications affect this template.
        return items;
    }

    @Override
    public boolean removeItem(final Item item) {
        // Non-DescriptiveImageItem arguments and a null list give false; otherwise only the first
        // equal element is removed.
        return item instanceof DescriptiveImageItem && items != null && items.remove(item);
    }

    /**
     * Returns only the first line of the header. Use {@link #getHeaderLines()} for multi-line headers.
     */
    @Override
    public String getHeader() {
        final TextItem collapsed = compatHeader.getCollapsedTextItem();
        // Null if there is no combined header or it has no lines.
        return (collapsed != null && !collapsed.lines().isEmpty()) ? collapsed.lines().get(0) : null;
    }

    public TextItem getHeaderLines() {
        return compatHeader.getCollapsedTextItem();
    }

    @Override
    public TextItem getFooter() {
        return footer;
    }

    @Override
    public int getTemplateId() {
        return 40;
    }

    @Override
    public int hashCode() {
        int hash = super.hashCode();
        final TextItem customHeader = compatHeader.getCollapsedTextItem();
        // Hashes the combined header, matching what equals compares, with 0 standing for null.
        hash = 31 * hash + ((customHeader == null) ? 0 : customHeader.hashCode());
        hash = 31 * hash + ((items == null) ? 0 : items.hashCode());
        hash = 31 * hash + ((footer == null) ? 0 : footer.hashCode());
        return hash;
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (!super.equals(other) || Template40.class != other.getClass()) {
            return false;
        }
        final Template40 that = (Template40) other;
        // Compares the combined headers instead of the raw header and extendedHeader fields.
        final TextItem customHeader = compatHeader.getCollapsedTextItem();
        final TextItem otherHeader = that.compatHeader.getCollapsedTextItem();
        return ((customHeader == null) ? otherHeader == null : customHeader.equals(otherHeader))
                && ((this.items == null) ? that.items == null : this.items.equals(that.items))
                && ((this.footer == null) ? that.footer == null : this.footer.equals(that.footer));
    }

    /**
     * Builder used to create {@link Template40}. Validation fails if the items are empty
     * or lack the required image paths.
     */
    public static final class Builder extends Template.Builder<Template40, Builder> {
        /**
         * Final and initialised here, so it is never null; withItems refills it in place.
         */
        private final List<DescriptiveImageItem> items = new ArrayList<>();
        private TextItem header;
        private TextItem footer;

        public Builder() {
        }

        public Builder withItem(final DescriptiveImageItem item) {
            items.add(item);
            return this;
        }

        /**
         * Set the items, discarding any earlier ones. A <code>null</code> list clears them.
         */
        public Builder withItems(final List<DescriptiveImageItem> items) {
            this.items.clear();
            if (items != null) {
                this.items.addAll(items);
            }
            return this;
        }

        /**
         * Sets a single-line header. If the text item cannot be built, the header is cleared.
         */
        public Builder withHeader(final String header) {
            try {
                this.header = new TextItem.Builder(header).build();
            } catch (final ValidationException e) {
                // A header that fails to build clears any header set before, because
                // withHeaderLines writes the same field and the last call wins.
                this.header = null;
            }
            return this;
        }

        public Builder withHeaderLines(final TextItem header) {
            this.header = header;
            return this;
        }

        public Builder withFooter(final TextItem footer) {
            this.footer = footer;
            return this;
        }

        @Override
        protected Builder getBuilder() {
            return this;
        }

        @Override
        protected Template40 create() {
            return new Template40(this);
        }

        @Override
        protected void validate(final Template40 template) throws ValidationException {
            ValidationUtils.checkNotEmpty(template.items, "items");
            // After the non-empty check, this template checks only checkLargeImagePath, where
            // Template39 calls checkLargeAndSmallImagePaths.
            TemplateUtils.checkLargeImagePath(template.items);
        }
    }
}
