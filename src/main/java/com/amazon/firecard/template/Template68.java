/*
 * Holds a list of descriptive image items with a header string and a footer text item, all three
 * required once validated. The nested Builder gathers the fields, create copies them into a new
 * template, and validate rejects a null header, a null footer or an empty item list before passing
 * the items to TemplateUtils.checkLargeImagePath. equals and hashCode extend the base-class
 * versions over the same three fields, and copy runs the copy constructor. removeItem and
 * getImages both work on the live item list.
 */
package com.amazon.firecard.template;

import com.amazon.firecard.template.utils.CopyUtils;
import com.amazon.firecard.template.utils.ValidationException;
import com.amazon.firecard.template.utils.ValidationUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Template showing a list of descriptive image items with a required header and footer.
 */
public class Template68 extends Template {
    private String header;
    private List<DescriptiveImageItem> items;
    private TextItem footer;

    private Template68() {
        // for Jackson
    }

    private Template68(final Builder builder) {
        super(builder);
        header = builder.header;
        // A fresh ArrayList keeps the template's items apart from the builder's list, so later
        // builder calls leave this template unchanged.
        items = new ArrayList<>(builder.items);
        footer = builder.footer;
    }

    private Template68(final Template68 template) {
        super(template);
        header = template.header;
        footer = CopyUtils.copy(template.footer);
        // Footer and items pass through CopyUtils; the header is a String and is shared as is.
        items = CopyUtils.copyList(template.items);
    }

    @Override
    public Template68 copy() {
        return new Template68(this);
    }

    @Override
    public int getTemplateId() {
        return 68;
    }

    @Override
    public int getItemCount() {
        // Items stay null on an instance from the no-arg constructor until filled in, and that
        // counts as zero items.
        return (this.items != null) ? this.items.size() : 0;
    }

    @Override
    public String getHeader() {
        return header;
    }

    @Override
    public List<DescriptiveImageItem> getImages() {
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
        } else if (o instanceof Template68 && super.equals(o)) {
            final Template68 template68 = (Template68) o;
            return ((header != null) ? header.equals(template68.header) : template68.header == null)
                    && ((items != null) ? items.equals(template68.items) : template68.items == null)
                    && ((footer != null) ? footer.equals(template68.footer) : template68.footer == null);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int hash = super.hashCode();
        hash = 31 * hash + ((header != null) ? header.hashCode() : 0);
        // Worked case: with super hash h, header "a" (hash 97), null items and null footer, the
        // result is 31*(31*(31h+97)+0)+0 = 29791h+93217.
        hash = 31 * hash + ((items != null) ? items.hashCode() : 0);
        hash = 31 * hash + ((footer != null) ? footer.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean removeItem(final Item item) {
        // Only DescriptiveImageItem instances can match; List.remove removes just the first equal
        // element and reports whether one was found.
        return (item instanceof DescriptiveImageItem) && (items != null) && items.remove(item);
    }

    public static final class Builder extends Template.Builder<Template68, Template68.Builder> {
        private final List<DescriptiveImageItem> items = new ArrayList<>();
        private String header;
        private TextItem footer;

        public Builder withItem(final DescriptiveImageItem item) {
            items.add(item);
            return this;
        }

        public Builder withItems(final List<DescriptiveImageItem> items) {
            // Clears before adding, so this replaces the whole list; null leaves it empty.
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
        protected Template68 create() {
            return new Template68(this);
        }

        @Override
        protected void validate(final Template68 template) throws ValidationException {
            // Unlike the optional fields of the similar templates, header and footer are both
            // mandatory here, and they are checked before the items.
            ValidationUtils.checkNotNull(template.header, "header");
            ValidationUtils.checkNotNull(template.footer, "footer");
            ValidationUtils.checkNotEmpty(template.items, "items");
            TemplateUtils.checkLargeImagePath(template.items);
        }

        @Override
        protected Builder getBuilder() {
            return this;
        }
    }
}
