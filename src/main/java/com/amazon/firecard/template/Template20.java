/*
 * Builds, copies and compares a template of descriptive image items with a plain string header,
 * and always reports id 20. Items flow from withItem or withItems into the builder's list. The
 * private constructor snapshots that list into a new ArrayList, so later builder calls don't touch
 * templates already built. copy() copies the items through CopyUtils.copyList and shares the
 * header string, which is immutable.
 */
package com.amazon.firecard.template;

import com.amazon.firecard.template.utils.CopyUtils;
import com.amazon.firecard.template.utils.ValidationException;
import com.amazon.firecard.template.utils.ValidationUtils;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Template20 contains a list of {@link DescriptiveImageItem} and a header; the first item is shown large with its texts.
 *
 * @see Template
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
public final class Template20 extends Template {
    private List<DescriptiveImageItem> items;
    private String header;

    /**
     * Used for deserialization
     */
    @SuppressWarnings("unused")
    private Template20() {
    }

    private Template20(final Builder builder) {
        super(builder);
        header = builder.header;
        // Copying into a new ArrayList keeps the template's list independent of the builder, which
        // may go on adding items.
        items = new ArrayList<>(builder.items);
    }

    private Template20(final Template20 template) {
        super(template);
        header = template.header;
        items = CopyUtils.copyList(template.items);
    }

    @Override
    public Template20 copy() {
        return new Template20(this);
    }

    @Override
    public int getItemCount() {
        return (items != null) ? items.size() : 0;
    }

    /**
     * Returns the template's own list, not a copy, so removing through it also changes
     * getItemCount. The builder path always sets a non-null list.
     */
    @Override
    public List<DescriptiveImageItem> getImages() {
        return items;
    }

    @Override
    public boolean removeItem(final Item item) {
        // Only DescriptiveImageItem arguments can match; null fails instanceof and returns false.
        // List.remove drops just the first equal element, so with duplicates one call removes one
        // copy.
        return item instanceof DescriptiveImageItem && items != null && items.remove(item);
    }

    @Override
    public String getHeader() {
        return header;
    }

    @Override
    public int getTemplateId() {
        return 20;
    }

    @Override
    public int hashCode() {
        int hash = super.hashCode();
        // Folds base hash, header and items with factor 31, using 0 for null, over the same fields
        // equals compares.
        hash = 31 * hash + ((header == null) ? 0 : header.hashCode());
        hash = 31 * hash + ((items == null) ? 0 : items.hashCode());
        return hash;
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        // Requires the exact class, so a subclass never equals this template even when its base
        // fields match.
        if (!super.equals(other) || Template20.class != other.getClass()) {
            return false;
        }
        final Template20 that = (Template20) other;
        return ((this.header == null) ? that.header == null : this.header.equals(that.header))
                && ((this.items == null) ? that.items == null : this.items.equals(that.items));
    }

    /**
     * Builder used to create {@link Template20}. Validation fails if the items are empty
     * or lack the required image paths.
     */
    public static final class Builder extends Template.Builder<Template20, Builder> {
        private final List<DescriptiveImageItem> items = new ArrayList<>();
        private String header;

        public Builder() {
        }

        /**
         * A null item is appended as is. Items accumulate, so withItem(a).withItem(b) gives [a,
         * b].
         */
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

        public Builder withHeader(final String header) {
            this.header = header;
            return this;
        }

        @Override
        protected Builder getBuilder() {
            return this;
        }

        @Override
        protected Template20 create() {
            return new Template20(this);
        }

        /**
         * Runs on the created template. The emptiness check comes before TemplateUtils looks at
         * each item's large image path.
         */
        @Override
        protected void validate(final Template20 template) throws ValidationException {
            ValidationUtils.checkNotEmpty(template.items, "items");
            TemplateUtils.checkLargeImagePath(template.items);
        }
    }
}
