/*
 * Holds the data for layout 43: a list of DescriptiveImageItem, a String header and a RatingItem.
 * The nested Builder gathers these values and supplies create() and validate() to
 * Template.Builder. Validation adds a non-null rating check to the item checks. copy() duplicates
 * through the copy constructor. hashCode and equals cover header, items and ratingItem, and
 * @JsonTypeInfo makes Jackson write the class name as the type id.
 */
package com.amazon.firecard.template;

import com.amazon.firecard.template.utils.CopyUtils;
import com.amazon.firecard.template.utils.ValidationException;
import com.amazon.firecard.template.utils.ValidationUtils;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Template43 contains a list of {@link DescriptiveImageItem} (the app first, then its videos), a header and a {@link RatingItem}.
 *
 * @see Template
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
public final class Template43 extends Template {
    /**
     * These fields stay null after the deserialization constructor until they are filled in, so
     * readers guard against null.
     */
    private List<DescriptiveImageItem> items;
    private String header;
    private RatingItem ratingItem;

    /**
     * Used for deserialization
     */
    @SuppressWarnings("unused")
    private Template43() {
    }

    private Template43(final Builder builder) {
        super(builder);
        header = builder.header;
        // Copied so that later builder calls leave the built template's list unchanged.
        items = new ArrayList<>(builder.items);
        ratingItem = builder.ratingItem;
    }

    private Template43(final Template43 template) {
        super(template);
        // The header String is shared because it is immutable; items and ratingItem go through
        // CopyUtils.
        header = template.header;
        items = CopyUtils.copyList(template.items);
        ratingItem = CopyUtils.copy(template.ratingItem);
    }

    @Override
    public Template43 copy() {
        return new Template43(this);
    }

    @Override
    public int getItemCount() {
        // Returns 0 when items is null.
        return (items != null) ? items.size() : 0;
    }

    @Override
    public List<DescriptiveImageItem> getImages() {
        // Returns the internal list, so caller edits change this template.
        return items;
    }

    @Override
    public boolean removeItem(final Item item) {
        // Only a DescriptiveImageItem in a non-null list can match; List.remove removes its first
        // equal occurrence.
        return item instanceof DescriptiveImageItem && items != null && items.remove(item);
    }

    @Override
    public String getHeader() {
        return header;
    }

    public RatingItem getRatingItem() {
        return ratingItem;
    }

    @Override
    public int getTemplateId() {
        return 43;
    }

    @Override
    public int hashCode() {
        int hash = super.hashCode();
        // Each of header, items and ratingItem adds its hash, or 0 if null, with multiplier 31, in
        // the same order equals uses.
        hash = 31 * hash + ((header == null) ? 0 : header.hashCode());
        hash = 31 * hash + ((items == null) ? 0 : items.hashCode());
        hash = 31 * hash + ((ratingItem == null) ? 0 : ratingItem.hashCode());
        return hash;
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        // Base fields first, then an exact class match.
        if (!super.equals(other) || Template43.class != other.getClass()) {
            return false;
        }
        final Template43 that = (Template43) other;
        return ((this.header == null) ? that.header == null : this.header.equals(that.header))
                && ((this.items == null) ? that.items == null : this.items.equals(that.items))
                && ((this.ratingItem == null) ? that.ratingItem == null : this.ratingItem.equals(that.ratingItem));
    }

    /**
     * Builder used to create {@link Template43}. Validation fails if the items are empty
     * or lack the required image paths.
     */
    public static final class Builder extends Template.Builder<Template43, Builder> {
        /**
         * Never null, because it is final and initialised here.
         */
        private final List<DescriptiveImageItem> items = new ArrayList<>();
        private String header;
        private RatingItem ratingItem;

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
            // Replaces the earlier items; null leaves the list empty.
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

        public Builder withRatingItem(final RatingItem ratingItem) {
            // null is accepted here but rejected later by validate.
            this.ratingItem = ratingItem;
            return this;
        }

        @Override
        protected Builder getBuilder() {
            return this;
        }

        @Override
        protected Template43 create() {
            return new Template43(this);
        }

        @Override
        protected void validate(final Template43 template) throws ValidationException {
            // The checks run in order (non-empty items, then image paths, then a non-null
            // ratingItem), so the first failing check decides which error is reported.
            ValidationUtils.checkNotEmpty(template.items, "items");
            TemplateUtils.checkLargeAndSmallImagePaths(template.items);
            ValidationUtils.checkNotNull(template.ratingItem, "ratingItem");
        }
    }
}
