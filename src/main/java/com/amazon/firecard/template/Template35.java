/*
 * Represents a card template with id 35, structured like Template33 and Template34. It has an
 * optional header, a required DescriptiveImageItem list and an optional TextItem footer. Values
 * flow from the Builder into the private constructor via create(), and validate() then inspects
 * the resulting instance. copy() runs the copy constructor, and equals and hashCode cover both the
 * base Template state and the three fields here.
 */
package com.amazon.firecard.template;

import com.amazon.firecard.template.utils.CopyUtils;
import com.amazon.firecard.template.utils.ValidationException;
import com.amazon.firecard.template.utils.ValidationUtils;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Template with a header, a list of items and a footer.
 * <p>
 * <b>Item Attributes:</b><br>
 * Source - DescriptiveImageItem. Required. Maps to items - a list of DescriptiveImageItem,
 * each with a large and a small image path.
 * <p>
 * <b>Global Attributes:</b><br>
 * Header - String. Optional. Maps to header.
 * <p>
 * Footer - TextItem. Optional. Maps to footer.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
public final class Template35 extends Template {
    private String header;
    /**
     * Set to a fresh ArrayList by the builder constructor; left null by the no-argument
     * constructor.
     */
    private List<DescriptiveImageItem> items;
    private TextItem footer;

    /**
     * Creates an instance with all fields null, which the null-aware methods below tolerate.
     */
    private Template35() {
    }

    private Template35(final Builder builder) {
        super(builder);
        this.header = builder.header;
        // Snapshots the builder's list, so reusing the builder later does not alter this template.
        this.items = new ArrayList<DescriptiveImageItem>(builder.items);
        this.footer = builder.footer;
    }

    /**
     * Used by copy(). Footer and items go through CopyUtils; the immutable header String is
     * shared.
     */
    private Template35(final Template35 that) {
        super(that);
        this.header = that.header;
        this.footer = CopyUtils.copy(that.footer);
        this.items = CopyUtils.copyList(that.items);
    }

    @Override
    public Template35 copy() {
        return new Template35(this);
    }

    @Override
    public int getItemCount() {
        // Counts zero for a null list.
        return (items != null)? items.size() : 0;
    }

    @Override
    public List<DescriptiveImageItem> getImages() {
        // The same list object the template keeps, so callers see and cause changes to it.
        return items;
    }

    @Override
    public boolean removeItem(Item item) {
        // Rejects anything that is not a DescriptiveImageItem, since only those can be stored.
        if (item instanceof DescriptiveImageItem) {
            // Returns true only if an equal element existed; just the first match is removed.
            return items != null && items.remove(item);
        } else {
            return false;
        }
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
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        // Covers null, foreign types and differing base fields before any field of this class is
        // read.
        if (!(o instanceof Template35) || !super.equals(o)) {
            return false;
        }
        final Template35 template = (Template35)o;
        // Field-wise equality with nulls matching nulls; List.equals requires the same order.
        return (header == null ? template.header == null : header.equals(template.header))
                && (items == null ? template.items == null : items.equals(template.items))
                && (footer == null ? template.footer == null : footer.equals(template.footer));
    }

    @Override
    public int hashCode() {
        // Three rounds of multiply-by-31 then add. A base hash of 0 and only a footer hash of 7
        // gives 7.
        int hashCode = super.hashCode();
        hashCode *= 31;
        hashCode += (header == null) ? 0 : header.hashCode();
        hashCode *= 31;
        hashCode += (items == null) ? 0 : items.hashCode();
        hashCode *= 31;
        return hashCode + ((footer == null) ? 0 : footer.hashCode());
    }

    @Override
    public int getTemplateId() {
        // Fixed identifier for this template layout.
        return 35;
    }

    public final static class Builder extends Template.Builder<Template35, Builder> {

        private String header;
        private final List<DescriptiveImageItem> items;
        private TextItem footer;

        public Builder() {
            this.items = new ArrayList<DescriptiveImageItem>();
        }

        /**
         * Appends to the list; earlier entries stay in place.
         */
        public Builder withItem(final DescriptiveImageItem item) {
            items.add(item);
            return this;
        }

        /**
         * Overwrites any items collected so far with the entries of the given list, or with none
         * when it is null.
         */
        public Builder withItems(final List<DescriptiveImageItem> items) {
            this.items.clear();
            if (items != null) {
                this.items.addAll(items);
            }
            return this;
        }

        /**
         * Delegates to withItems(null), emptying the list.
         */
        public Builder clearItems() {
            return withItems(null);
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
        protected Template35 create() {
            return new Template35(this);
        }

        @Override
        protected void validate(final Template35 template) throws ValidationException {
            // Validates the built template's items. An empty list is meant to fail at
            // checkNotEmpty before checkLargeAndSmallImagePaths runs, and both may throw
            // ValidationException.
            ValidationUtils.checkNotEmpty(template.items, "items");
            TemplateUtils.checkLargeAndSmallImagePaths(template.items);
        }

        @Override
        protected Template35.Builder getBuilder() {
            // Lets the generic base builder return this concrete builder from chained calls.
            return this;
        }
    }
}
