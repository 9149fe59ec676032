/*
 * Template id 23 holds a list of descriptive image items, a string header and a TextItem footer.
 * Items gather in the builder's own list through withItem and withItems and are snapshotted into a
 * new ArrayList when the template is created. copy() copies the list through CopyUtils.copyList
 * and the footer through CopyUtils.copy. getImages returns the live field, so removeItem and edits
 * through the returned list both change the item count.
 */
package com.amazon.firecard.template;

import com.amazon.firecard.template.utils.CopyUtils;
import com.amazon.firecard.template.utils.ValidationException;
import com.amazon.firecard.template.utils.ValidationUtils;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Template23 contains a list of {@link DescriptiveImageItem}, a header and a footer.
 *
 * @see Template
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
public final class Template23 extends Template {
    private List<DescriptiveImageItem> items;
    private String header;
    private TextItem footer;

    /**
     * Used for deserialization
     */
    @SuppressWarnings("unused")
    private Template23() {
    }

    private Template23(final Builder builder) {
        super(builder);
        header = builder.header;
        // Uses a new ArrayList so the template's items don't follow later withItem or withItems
        // calls on the same builder.
        items = new ArrayList<>(builder.items);
        footer = builder.footer;
    }

    private Template23(final Template23 template) {
        super(template);
        header = template.header;
        footer = CopyUtils.copy(template.footer);
        items = CopyUtils.copyList(template.items);
    }

    @Override
    public Template23 copy() {
        return new Template23(this);
    }

    @Override
    public int getItemCount() {
        return (items != null) ? items.size() : 0;
    }

    @Override
    public List<DescriptiveImageItem> getImages() {
        return items;
    }

    @Override
    public boolean removeItem(final Item item) {
        // Short-circuits: null, any item that is not a DescriptiveImageItem, and a null items
        // field all return false without touching the list. Otherwise only the first equal element
        // is removed.
        return item instanceof DescriptiveImageItem && items != null && items.remove(item);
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
        return 23;
    }

    @Override
    public int hashCode() {
        int hash = super.hashCode();
        // Fields are folded in the order header, items, footer, with 0 for null. For example, with
        // base b and field hashes h, i, f the result is 31 * (31 * (31 * b + h) + i) + f.
        hash = 31 * hash + ((header == null) ? 0 : header.hashCode());
        hash = 31 * hash + ((items == null) ? 0 : items.hashCode());
        hash = 31 * hash + ((footer == null) ? 0 : footer.hashCode());
        return hash;
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (!super.equals(other) || Template23.class != other.getClass()) {
            return false;
        }
        final Template23 that = (Template23) other;
        return ((this.header == null) ? that.header == null : this.header.equals(that.header))
                && ((this.items == null) ? that.items == null : this.items.equals(that.items))
                && ((this.footer == null) ? that.footer == null : this.footer.equals(that.footer));
    }

    /**
     * Builder used to create {@link Template23}. Validation fails if the items are empty
     * or lack the required image paths.
     */
    public static final class Builder extends Template.Builder<Template23, Builder> {
        private final List<DescriptiveImageItem> items = new ArrayList<>();
        private String header;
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
            // The passed list's elements are copied into the builder's own list, so later changes
            // to the caller's list don't reach the builder. For example, withItem(a).withItems([b,
            // c]) leaves [b, c].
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
        protected Template23 create() {
            return new Template23(this);
        }

        @Override
        protected void validate(final Template23 template) throws ValidationException {
            // The empty check runs first. Unlike Template20 and Template24, which call
            // checkLargeImagePath, this calls the large, medium and small path check on every
            // item.
            ValidationUtils.checkNotEmpty(template.items, "items");
            TemplateUtils.checkLargeMediumAndSmallImagePaths(template.items);
        }
    }
}
