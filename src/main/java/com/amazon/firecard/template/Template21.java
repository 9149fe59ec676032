/*
 * Wraps a single descriptive image item and a string header as the template with id 21. The
 * builder hands its item reference over as is, while copy() duplicates the item through CopyUtils.
 * getImages, getItemCount and removeItem present the one optional item as a list of zero or one
 * element. A template whose item was removed therefore reports no images and a count of 0.
 */
package com.amazon.firecard.template;

import com.amazon.firecard.template.utils.CopyUtils;
import com.amazon.firecard.template.utils.ValidationException;
import com.amazon.firecard.template.utils.ValidationUtils;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Collections;
import java.util.List;

/**
 * Template21 contains one {@link DescriptiveImageItem} and a header.
 *
 * @see Template
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
public final class Template21 extends Template {
    private DescriptiveImageItem item;
    private String header;

    /**
     * Used for deserialization
     */
    @SuppressWarnings("unused")
    private Template21() {
    }

    /**
     * Stores the builder's item reference without copying; only copy() makes a separate item.
     */
    private Template21(final Builder builder) {
        super(builder);
        item = builder.item;
        header = builder.header;
    }

    private Template21(final Template21 template) {
        super(template);
        item = CopyUtils.copy(template.item);
        header = template.header;
    }

    @Override
    public Template21 copy() {
        return new Template21(this);
    }

    public DescriptiveImageItem getItem() {
        return item;
    }

    @Override
    public List<DescriptiveImageItem> getImages() {
        // Returns a fresh immutable singleton or the shared empty list, so callers cannot add or
        // remove through the result, unlike Template20's live list.
        return (item != null) ? Collections.singletonList(item) : Collections.<DescriptiveImageItem>emptyList();
    }

    @Override
    public int getItemCount() {
        return (item != null) ? 1 : 0;
    }

    @Override
    public boolean removeItem(final Item item) {
        // Matches by equals, not identity, so an equal but distinct item also clears the slot.
        // Afterwards getItemCount returns 0.
        if (item != null && item.equals(this.item)) {
            this.item = null;
            return true;
        }
        return false;
    }

    @Override
    public String getHeader() {
        return header;
    }

    @Override
    public int getTemplateId() {
        return 21;
    }

    @Override
    public int hashCode() {
        int hash = super.hashCode();
        // Folds item, then header, each 0 when null, with factor 31, in step with the fields
        // equals compares.
        hash = 31 * hash + ((item == null) ? 0 : item.hashCode());
        hash = 31 * hash + ((header == null) ? 0 : header.hashCode());
        return hash;
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (!super.equals(other) || Template21.class != other.getClass()) {
            return false;
        }
        final Template21 that = (Template21) other;
        return ((this.item == null) ? that.item == null : this.item.equals(that.item))
                && ((this.header == null) ? that.header == null : this.header.equals(that.header));
    }

    /**
     * Builder used to create {@link Template21}. Validation fails without an item or its image path.
     */
    public static final class Builder extends Template.Builder<Template21, Builder> {
        private DescriptiveImageItem item;
        private String header;

        public Builder() {
        }

        public Builder withItem(final DescriptiveImageItem item) {
            this.item = item;
            return this;
        }

        public Builder withHeader(final String header) {
            this.header = header;
            return this;
        }

        @Override
        protected Builder getBuilder() {
            return this;
        }

        @Override
        protected Template21 create() {
            return new Template21(this);
        }

        @Override
        protected void validate(final Template21 template) throws ValidationException {
            // Collections.singletonList accepts null, so the item is checked for null before it is
            // wrapped for the path check.
            ValidationUtils.checkNotNull(template.item, "item");
            TemplateUtils.checkLargeImagePath(Collections.singletonList(template.item));
        }
    }
}
