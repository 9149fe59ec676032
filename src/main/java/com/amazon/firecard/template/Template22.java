/*
 * Template id 22 holds one descriptive image item, a string header and a TextItem footer. It
 * exposes the item through the same zero-or-one list view as Template21. The builder passes item
 * and footer references straight through. copy() duplicates item and footer via CopyUtils and
 * reuses the header string. equals and hashCode cover item, header and footer after the base
 * template fields.
 */
package com.amazon.firecard.template;

import com.amazon.firecard.template.utils.CopyUtils;
import com.amazon.firecard.template.utils.ValidationException;
import com.amazon.firecard.template.utils.ValidationUtils;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Collections;
import java.util.List;

/**
 * Template22 contains one {@link DescriptiveImageItem}, a header and a footer.
 *
 * @see Template
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
public final class Template22 extends Template {
    private DescriptiveImageItem item;
    private String header;
    private TextItem footer;

    /**
     * Used for deserialization
     */
    @SuppressWarnings("unused")
    private Template22() {
    }

    private Template22(final Builder builder) {
        super(builder);
        // References are taken from the builder without copying, so later changes to the item or
        // footer objects themselves show in this template.
        item = builder.item;
        header = builder.header;
        footer = builder.footer;
    }

    private Template22(final Template22 template) {
        super(template);
        item = CopyUtils.copy(template.item);
        header = template.header;
        // The header is an immutable String and is shared. The footer TextItem goes through
        // CopyUtils.copy like the item.
        footer = CopyUtils.copy(template.footer);
    }

    @Override
    public Template22 copy() {
        return new Template22(this);
    }

    public DescriptiveImageItem getItem() {
        return item;
    }

    @Override
    public List<DescriptiveImageItem> getImages() {
        // Returns an immutable view: a one-element list while the item is set, and the empty list
        // once removeItem has cleared it.
        return (item != null) ? Collections.singletonList(item) : Collections.<DescriptiveImageItem>emptyList();
    }

    @Override
    public int getItemCount() {
        return (item != null) ? 1 : 0;
    }

    @Override
    public boolean removeItem(final Item item) {
        // Passing null, or an item unequal to the current one, returns false and leaves the
        // template unchanged.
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
    public TextItem getFooter() {
        return footer;
    }

    @Override
    public int getTemplateId() {
        return 22;
    }

    @Override
    public int hashCode() {
        int hash = super.hashCode();
        hash = 31 * hash + ((item == null) ? 0 : item.hashCode());
        hash = 31 * hash + ((header == null) ? 0 : header.hashCode());
        hash = 31 * hash + ((footer == null) ? 0 : footer.hashCode());
        return hash;
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        // The getClass comparison rejects subclasses even when their base fields match.
        if (!super.equals(other) || Template22.class != other.getClass()) {
            return false;
        }
        final Template22 that = (Template22) other;
        return ((this.item == null) ? that.item == null : this.item.equals(that.item))
                && ((this.header == null) ? that.header == null : this.header.equals(that.header))
                && ((this.footer == null) ? that.footer == null : this.footer.equals(that.footer));
    }

    /**
     * Builder used to create {@link Template22}. Validation fails without an item or its image path.
     */
    public static final class Builder extends Template.Builder<Template22, Builder> {
        private DescriptiveImageItem item;
        private String header;
        private TextItem footer;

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

        public Builder withFooter(final TextItem footer) {
            this.footer = footer;
            return this;
        }

        @Override
        protected Builder getBuilder() {
            return this;
        }

        @Override
        protected Template22 create() {
            return new Template22(this);
        }

        @Override
        protected void validate(final Template22 template) throws ValidationException {
            // Header and footer are not checked. The item must be non-null before it is wrapped,
            // because singletonList accepts null; then its large image path is checked.
            ValidationUtils.checkNotNull(template.item, "item");
            TemplateUtils.checkLargeImagePath(Collections.singletonList(template.item));
        }
    }
}
