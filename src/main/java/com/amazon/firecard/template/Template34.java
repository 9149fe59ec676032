/*
 * Represents a card template with id 34, in the same shape as Template33. It has an optional
 * header, a required list of DescriptiveImageItem and an optional TextItem footer. The Builder
 * gathers values, create() builds through the private constructor, and validate() checks the built
 * instance. copy() duplicates an existing template field by field. getImages exposes the stored
 * list itself, so removals and caller edits act on the template's own data.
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
public final class Template34 extends Template {
    private String header;
    /**
     * A new ArrayList when built, but null after the no-argument constructor; the null checks
     * below cover that case.
     */
    private List<DescriptiveImageItem> items;
    private TextItem footer;

    /**
     * Leaves header, items and footer all null.
     */
    private Template34() {
    }

    private Template34(final Builder builder) {
        super(builder);
        this.header = builder.header;
        // Taking a copy here keeps the built template apart from the builder, which can still be
        // reused and changed afterwards.
        this.items = new ArrayList<DescriptiveImageItem>(builder.items);
        this.footer = builder.footer;
    }

    /**
     * The copy constructor behind copy(). Header is reused because String is immutable, while
     * footer and items are passed through CopyUtils.
     */
    private Template34(final Template34 that) {
        super(that);
        this.header = that.header;
        this.footer = CopyUtils.copy(that.footer);
        this.items = CopyUtils.copyList(that.items);
    }

    @Override
    public Template34 copy() {
        return new Template34(this);
    }

    @Override
    public int getItemCount() {
        // Gives 0, not a NullPointerException, when items was never set.
        return (items != null)? items.size() : 0;
    }

    @Override
    public List<DescriptiveImageItem> getImages() {
        // Not a defensive copy: adding to or removing from the returned list changes this
        // template.
        return items;
    }

    @Override
    public boolean removeItem(Item item) {
        // Items of other types can never be in the list, so they are answered with false straight
        // away.
        if (item instanceof DescriptiveImageItem) {
            // Short-circuits to false when items is null; otherwise the first equal element is
            // removed.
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
        // Fails fast on null, on other types and on differing base-class state before comparing
        // this class's fields.
        if (!(o instanceof Template34) || !super.equals(o)) {
            return false;
        }
        final Template34 template = (Template34)o;
        // Null-safe comparison of each field, where lists match only with equal elements in the
        // same order.
        return (header == null ? template.header == null : header.equals(template.header))
                && (items == null ? template.items == null : items.equals(template.items))
                && (footer == null ? template.footer == null : footer.equals(template.footer));
    }

    @Override
    public int hashCode() {
        // Combines base hash and fields with factor 31. With base hash 2, header hash 5 and null
        // items and footer: ((2*31+5)*31+0)*31+0 = 64387.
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
        // Distinguishes this template from its otherwise identical neighbours.
        return 34;
    }

    public final static class Builder extends Template.Builder<Template34, Builder> {

        private String header;
        private final List<DescriptiveImageItem> items;
        private TextItem footer;

        public Builder() {
            this.items = new ArrayList<DescriptiveImageItem>();
        }

        public Builder withItem(final DescriptiveImageItem item) {
            items.add(item);
            return this;
        }

        /**
         * Clears before copying, so the given list fully replaces earlier items; null acts like an
         * empty list.
         */
        public Builder withItems(final List<DescriptiveImageItem> items) {
            this.items.clear();
            if (items != null) {
                this.items.addAll(items);
            }
            return this;
        }

        /**
         * Equivalent to withItems(null), leaving the builder with zero items.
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
        protected Template34 create() {
            return new Template34(this);
        }

        @Override
        protected void validate(final Template34 template) throws ValidationException {
            // Runs against the items the template now owns. checkNotEmpty comes first, then
            // checkLargeAndSmallImagePaths, and a failure throws ValidationException.
            ValidationUtils.checkNotEmpty(template.items, "items");
            TemplateUtils.checkLargeAndSmallImagePaths(template.items);
        }

        @Override
        protected Template34.Builder getBuilder() {
            // Self-type hook that lets inherited builder methods return Template34.Builder.
            return this;
        }
    }
}
