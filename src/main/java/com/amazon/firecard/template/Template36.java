/*
 * Represents a card template with id 36, holding an optional header, a required list of
 * DescriptiveImageItem and an optional TextItem footer. A caller fills the nested Builder.
 * create() passes it to the private constructor, and validate() examines the new instance's items.
 * copy() clones a template through the copy constructor. getImages and removeItem both work on the
 * one list the instance stores, and equals and hashCode include the state compared by the base
 * Template as well as the fields here.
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
    public final class Template36 extends Template {
        private String header;
        /**
         * Always non-null when built through the builder; null only after the no-argument
         * constructor.
         */
        private List<DescriptiveImageItem> items;
        private TextItem footer;

        /**
         * Sets nothing, so header, items and footer start as null.
         */
        private Template36() {
        }

        private Template36(final Builder builder) {
            super(builder);
            this.header = builder.header;
            // Copies the list instead of sharing it, so withItem, withItems or clearItems on the
            // builder afterwards leave this template unchanged.
            this.items = new ArrayList<DescriptiveImageItem>(builder.items);
            this.footer = builder.footer;
        }

        /**
         * Supports copy(). Header is reused since Strings cannot change, while footer and items
         * are copied through CopyUtils.
         */
        private Template36(final Template36 that) {
            super(that);
            this.header = that.header;
            this.footer = CopyUtils.copy(that.footer);
            this.items = CopyUtils.copyList(that.items);
        }

        @Override
        public Template36 copy() {
            return new Template36(this);
        }

        @Override
        public int getItemCount() {
            // Returns 0 when items is null, for example after the no-argument constructor.
            return (items != null)? items.size() : 0;
        }

        @Override
        public List<DescriptiveImageItem> getImages() {
            // Returns the stored list directly; modifying it modifies this template and its hash.
            return items;
        }

        @Override
        public boolean removeItem(Item item) {
            // A TextItem or any other non-DescriptiveImageItem cannot be in items, so the answer
            // is false without a search.
            if (item instanceof DescriptiveImageItem) {
                // Removes the first equal element; for a list [a, b, a], removing a leaves [b, a]
                // and returns true.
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
            // instanceof is false for null, and super.equals checks the base Template's state
            // first.
            if (!(o instanceof Template36) || !super.equals(o)) {
                return false;
            }
            final Template36 template = (Template36)o;
            // Compares header, items and footer with null-safe equals, where two null fields are
            // treated as equal.
            return (header == null ? template.header == null : header.equals(template.header))
                    && (items == null ? template.items == null : items.equals(template.items))
                    && (footer == null ? template.footer == null : footer.equals(template.footer));
        }

        @Override
        public int hashCode() {
            // Builds the hash as ((base*31+header)*31+items)*31+footer, using 0 for nulls. A base
            // of 1 with everything null gives 29791.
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
            // The id that tells this template apart from the others in the package.
            return 36;
        }

        public final static class Builder extends Template.Builder<Template36, Builder> {

            private String header;
            /**
             * Final so it is always present; withItems empties and refills it rather than swapping
             * it.
             */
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
             * Full replacement: old entries are cleared, then the new ones are copied in, with
             * null treated as empty.
             */
            public Builder withItems(final List<DescriptiveImageItem> items) {
                this.items.clear();
                if (items != null) {
                    this.items.addAll(items);
                }
                return this;
            }

            /**
             * Shorthand for withItems(null).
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
            protected Template36 create() {
                return new Template36(this);
            }

            @Override
            protected void validate(final Template36 template) throws ValidationException {
                // Runs on the template's own list. checkNotEmpty comes before
                // checkLargeAndSmallImagePaths, and either may throw ValidationException.
                ValidationUtils.checkNotEmpty(template.items, "items");
                TemplateUtils.checkLargeAndSmallImagePaths(template.items);
            }

            @Override
            protected Template36.Builder getBuilder() {
                // Supplies the concrete builder to the generic base so chained setters keep their
                // type.
                return this;
            }
        }
    }
