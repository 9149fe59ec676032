/*
 * Holds a non-empty list of image items plus an optional header string and footer text item,
 * assembled through the nested Builder. The builder gathers fields, its create hook copies them
 * into a new template, and its validate hook rejects an empty item list and hands the items to
 * TemplateUtils.checkLargeImagePath. copy, equals and hashCode each build on the base-class
 * versions and then cover the same three fields. removeItem edits the item list in place.
 */
package com.amazon.firecard.template;

import com.amazon.firecard.template.utils.CopyUtils;
import com.amazon.firecard.template.utils.ValidationException;
import com.amazon.firecard.template.utils.ValidationUtils;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Template showing a list of image items with an optional header and footer.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
public final class Template6 extends Template {
    private String header;
    private List<ImageItem> items;
    private TextItem footer;

    private Template6() {
        // for Jackson
    }

    private Template6(final Builder builder) {
        super(builder);
        header = builder.header;
        // Copying into a new ArrayList means items added to the builder after this template exists
        // do not show up in it.
        items = new ArrayList<>(builder.items);
        footer = builder.footer;
    }

    private Template6(final Template6 template) {
        super(template);
        header = template.header;
        footer = CopyUtils.copy(template.footer);
        // The header String is shared, since Strings are immutable; the footer and the items go
        // through CopyUtils instead of being shared with the source template directly.
        items = CopyUtils.copyList(template.items);
    }

    @Override
    public Template6 copy() {
        return new Template6(this);
    }

    @Override
    public int getTemplateId() {
        return 6;
    }

    @Override
    public int getItemCount() {
        // The no-arg constructor leaves items null, so that case counts as zero items rather than
        // throwing.
        return (items != null) ? items.size() : 0;
    }

    @Override
    public String getHeader() {
        return header;
    }

    @Override
    public List<ImageItem> getImages() {
        // Returns the template's own list, so changes made through it, as removeItem makes, alter
        // this template.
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
        } else if (o instanceof Template6 && super.equals(o)) {
            final Template6 template6 = (Template6) o;
            return ((header != null) ? header.equals(template6.header) : template6.header == null)
                    && ((items != null) ? items.equals(template6.items) : template6.items == null)
                    && ((footer != null) ? footer.equals(template6.footer) : template6.footer == null);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int hash = super.hashCode();
        // Worked case: with super hash h, null header, empty items (list hash 1) and null footer,
        // the result is 31*(31*(31h+0)+1)+0 = 29791h+31.
        hash = 31 * hash + ((header != null) ? header.hashCode() : 0);
        hash = 31 * hash + ((items != null) ? items.hashCode() : 0);
        hash = 31 * hash + ((footer != null) ? footer.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean removeItem(final Item item) {
        // Items of other types return false before the list is touched; List.remove drops only the
        // first equal element and returns false when none matches.
        return (item instanceof ImageItem) && (items != null) && items.remove(item);
    }

    public static final class Builder extends Template.Builder<Template6, Template6.Builder> {
        private final List<ImageItem> items = new ArrayList<>();
        private String header;
        private TextItem footer;

        public Builder withItem(final ImageItem item) {
            items.add(item);
            return this;
        }

        public Builder withItems(final List<ImageItem> items) {
            // Replaces rather than appends: the current items are cleared first, and a null
            // argument leaves the list empty, which is how clearItems works.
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
        protected Template6 create() {
            return new Template6(this);
        }

        @Override
        protected void validate(final Template6 template) throws ValidationException {
            // An empty list fails here, so a built Template6 always has at least one item.
            ValidationUtils.checkNotEmpty(template.items, "items");
            TemplateUtils.checkLargeImagePath(template.items);
        }

        @Override
        protected Builder getBuilder() {
            return this;
        }
    }
}
