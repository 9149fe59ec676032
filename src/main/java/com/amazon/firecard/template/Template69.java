/*
 * Holds a non-empty list of descriptive image items with an optional header string and an optional
 * footer text item. The nested Builder collects the fields, create copies them into a new
 * template, and validate rejects an empty item list, then hands the items to
 * TemplateUtils.checkLargeAndSmallImagePaths. equals and hashCode extend the base-class versions
 * over header, items and footer, so two templates match only when the base state and all three
 * fields match. removeItem and getImages both act on the template's own list.
 */
package com.amazon.firecard.template;

import com.amazon.firecard.template.utils.CopyUtils;
import com.amazon.firecard.template.utils.ValidationException;
import com.amazon.firecard.template.utils.ValidationUtils;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Template showing a list of descriptive image items with an optional header and footer.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
public final class Template69 extends Template {
    private String header;
    private List<DescriptiveImageItem> items;
    private TextItem footer;

    private Template69() {
        // for Jackson
    }

    private Template69(final Builder builder) {
        super(builder);
        header = builder.header;
        // Copying into a new ArrayList stops later withItem or withItems calls on the builder from
        // reaching an already created template.
        items = new ArrayList<>(builder.items);
        footer = builder.footer;
    }

    private Template69(final Template69 template) {
        super(template);
        header = template.header;
        footer = CopyUtils.copy(template.footer);
        // Footer and items are passed through CopyUtils, while the immutable header String is
        // reused.
        items = CopyUtils.copyList(template.items);
    }

    @Override
    public Template69 copy() {
        return new Template69(this);
    }

    @Override
    public int getTemplateId() {
        return 69;
    }

    @Override
    public int getItemCount() {
        // A template made by the no-arg constructor may still have null items; that reports zero
        // instead of failing.
        return (items != null) ? items.size() : 0;
    }

    @Override
    public String getHeader() {
        return header;
    }

    @Override
    public List<DescriptiveImageItem> getImages() {
        // Callers get the live list, so edits through it change this template and its hash code.
        return items;
    }

    @Override
    public TextItem getFooter() {
        return footer;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        } else if (o instanceof Template69 && super.equals(o)) {
            final Template69 template69 = (Template69) o;
            return ((header != null) ? header.equals(template69.header) : template69.header == null)
                    && ((items != null) ? items.equals(template69.items) : template69.items == null)
                    && ((footer != null) ? footer.equals(template69.footer) : template69.footer == null);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int hash = super.hashCode();
        hash = 31 * hash + ((header != null) ? header.hashCode() : 0);
        hash = 31 * hash + ((items != null) ? items.hashCode() : 0);
        // Worked case: with super hash h, null header, empty items (list hash 1) and a footer
        // hashing to f, the result is 31*(31*(31h+0)+1)+f = 29791h+31+f.
        hash = 31 * hash + ((footer != null) ? footer.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean removeItem(final Item item) {
        // Returns false for null or non-descriptive items without touching the list; otherwise
        // only the first equal element is removed.
        return (item instanceof DescriptiveImageItem) && (items != null) && items.remove(item);
    }

    public static final class Builder extends Template.Builder<Template69, Builder> {
        private final List<DescriptiveImageItem> items = new ArrayList<>();
        private String header;
        private TextItem footer;

        public Builder withItem(final DescriptiveImageItem item) {
            items.add(item);
            return this;
        }

        public Builder withItems(final List<DescriptiveImageItem> items) {
            // Replaces rather than appends; a null argument leaves the list empty, which
            // clearItems relies on.
            this.items.clear();
            if (items != null) {
                this.items.addAll(items);
            }
            return this;
        }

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
        protected Template69 create() {
            return new Template69(this);
        }

        @Override
        protected void validate(final Template69 template) throws ValidationException {
            ValidationUtils.checkNotEmpty(template.items, "items");
            // Header and footer are not checked, so either may stay null in a built template.
            TemplateUtils.checkLargeAndSmallImagePaths(template.items);
        }

        @Override
        protected Builder getBuilder() {
            return this;
        }
    }
}
