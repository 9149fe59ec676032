/*
 * Holds a list of ImageItems, an optional header string and an optional TextItem footer as
 * template 32. Its Builder accepts items only as a whole list through withImages(). validate()
 * requires both large and small image paths on every item. create() copies the builder list, and
 * copy() passes the footer and items through CopyUtils. getImages() and removeItem() work directly
 * on the template's own list.
 */
package com.amazon.firecard.template;

import com.amazon.firecard.template.utils.CopyUtils;
import com.amazon.firecard.template.utils.ValidationException;
import com.amazon.firecard.template.utils.ValidationUtils;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Template32 contains a list of {@link ImageItem}, a header and a footer.
 *
 * @see Template
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
public final class Template32 extends Template {
    /**
     * Null after the deserialization constructor; getItemCount returns 0 and removeItem returns
     * false in that case.
     */
    private List<ImageItem> items;
    private String header;
    /**
     * Optional and never validated, so getFooter may return null.
     */
    private TextItem footer;

    /**
     * Used for deserialization
     */
    @SuppressWarnings("unused")
    private Template32() {
    }

    private Template32(final Builder builder) {
        super(builder);
        header = builder.header;
        // A new ArrayList isolates the template from later withImages calls; the footer is passed
        // through by reference.
        items = new ArrayList<>(builder.items);
        footer = builder.footer;
    }

    private Template32(final Template32 template) {
        super(template);
        header = template.header;
        // The footer and items pass through CopyUtils; the header String is shared as is.
        footer = CopyUtils.copy(template.footer);
        items = CopyUtils.copyList(template.items);
    }

    @Override
    public Template32 copy() {
        return new Template32(this);
    }

    @Override
    public int getItemCount() {
        return (items != null) ? items.size() : 0;
    }

    @Override
    public List<ImageItem> getImages() {
        // The template's own list is returned, not a copy, so changes through it change this
        // template.
        return items;
    }

    @Override
    public boolean removeItem(final Item item) {
        // Other Item types are turned away at once; only the first equal image is removed, and the
        // footer is left alone.
        return item instanceof ImageItem && items != null && items.remove(item);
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
        return 32;
    }

    @Override
    public int hashCode() {
        int hash = super.hashCode();
        hash = 31 * hash + ((header == null) ? 0 : header.hashCode());
        hash = 31 * hash + ((items == null) ? 0 : items.hashCode());
        // For example, a super hash of 1, a null header, an empty list (hash 1) and a null footer
        // give 31, then 962, then 29822.
        hash = 31 * hash + ((footer == null) ? 0 : footer.hashCode());
        return hash;
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (!super.equals(other) || Template32.class != other.getClass()) {
            return false;
        }
        final Template32 that = (Template32) other;
        // The compare order matches hashCode; the same images in a different order are not equal.
        return ((this.header == null) ? that.header == null : this.header.equals(that.header))
                && ((this.items == null) ? that.items == null : this.items.equals(that.items))
                && ((this.footer == null) ? that.footer == null : this.footer.equals(that.footer));
    }

    /**
     * Builder used to create {@link Template32}. Validation fails if the items are empty
     * or lack the required image paths.
     */
    public static final class Builder extends Template.Builder<Template32, Builder> {
        /**
         * Final, so withImages clears and refills this one list.
         */
        private final List<ImageItem> items = new ArrayList<>();
        private String header;
        private TextItem footer;

        public Builder() {
        }

        /**
         * Set the items, discarding any earlier ones. A <code>null</code> list clears them.
         */
        public Builder withImages(final List<ImageItem> items) {
            // Each call replaces the whole set, and a null list leaves the builder empty, which
            // validate then rejects.
            this.items.clear();
            if (items != null) {
                this.items.addAll(items);
            }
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
        protected Template32 create() {
            return new Template32(this);
        }

        @Override
        protected void validate(final Template32 template) throws ValidationException {
            // Emptiness is checked first; each item then needs both a large and a small image
            // path, while the header and footer are not checked.
            ValidationUtils.checkNotEmpty(template.items, "items");
            TemplateUtils.checkLargeAndSmallImagePaths(template.items);
        }
    }
}
