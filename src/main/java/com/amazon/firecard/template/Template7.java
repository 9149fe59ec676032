/*
 * Holds a list of descriptive image items with a footer text item and an optional header string.
 * Unlike sibling builders, the nested Builder takes the items and footer in its constructor, keeps
 * the footer final and only lets the header be set afterwards. create copies the builder's fields
 * into a new template, and validate rejects null items or a null footer before passing the items
 * to TemplateUtils.checkLargeAndSmallImagePaths. equals and hashCode cover the base-class state
 * plus header, items and footer.
 */
package com.amazon.firecard.template;

import com.amazon.firecard.template.utils.CopyUtils;
import com.amazon.firecard.template.utils.ValidationException;
import com.amazon.firecard.template.utils.ValidationUtils;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Template showing a list of descriptive image items with a footer and an optional header.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
public final class Template7 extends Template {
    private String header;
    private List<DescriptiveImageItem> items;
    private TextItem footer;

    private Template7() {
        // for Jackson
    }

    private Template7(final Builder builder) {
        super(builder);
        header = builder.header;
        // The template gets its own ArrayList, separate from the builder's list.
        items = new ArrayList<>(builder.items);
        footer = builder.footer;
    }

    private Template7(final Template7 template) {
        super(template);
        header = template.header;
        footer = CopyUtils.copy(template.footer);
        // Footer and items go through CopyUtils; the header String is shared.
        items = CopyUtils.copyList(template.items);
    }

    @Override
    public Template7 copy() {
        return new Template7(this);
    }

    @Override
    public int getTemplateId() {
        return 7;
    }

    @Override
    public int getItemCount() {
        // Items are null on an instance from the no-arg constructor, which counts as zero.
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
    public String toString() {
        // Only items and footer are printed; the header and the base-class state do not appear.
        return "Template7 [items=" + items + ", footer=" + footer + "]";
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + ((header == null) ? 0 : header.hashCode());
        result = prime * result + ((footer == null) ? 0 : footer.hashCode());
        // The field order differs from equals, but both use the same fields, so equal templates
        // still hash alike; with super hash h, null header and footer and empty items, the result
        // is 31*(31*(31h+0)+0)+1 = 29791h+1.
        result = prime * result + ((items == null) ? 0 : items.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        } else if (o instanceof Template7 && super.equals(o)) {
            final Template7 template7 = (Template7) o;
            return ((header != null) ? header.equals(template7.header) : template7.header == null)
                    && ((items != null) ? items.equals(template7.items) : template7.items == null)
                    && ((footer != null) ? footer.equals(template7.footer) : template7.footer == null);
        } else {
            return false;
        }
    }

    @Override
    public boolean removeItem(final Item item) {
        // Other item types and a null list return false; List.remove drops only the first equal
        // element.
        if (item instanceof DescriptiveImageItem && items != null) {
            return items.remove(item);
        }
        return false;
    }

    public static final class Builder extends Template.Builder<Template7, Builder> {
        private final List<DescriptiveImageItem> items = new ArrayList<>();
        private String header;
        private final TextItem footer;

        public Builder(final List<DescriptiveImageItem> items, final TextItem footer) {
            // Items and footer are fixed here; there is no later setter for either, so a new
            // Builder is needed to change them.
            this.items.clear();
            if (items != null) {
                this.items.addAll(items);
            }
            this.footer = footer;
        }

        public Builder withHeader(final String header) {
            this.header = header;
            return this;
        }

        @Override
        protected Template7 create() {
            return new Template7(this);
        }

        @Override
        protected void validate(final Template7 template) throws ValidationException {
            // The template built from this builder always holds a non-null list, possibly empty,
            // because its constructor copies the builder's list.
            ValidationUtils.checkNotNull(template.items, "items");
            ValidationUtils.checkNotNull(template.footer, "footer");
            TemplateUtils.checkLargeAndSmallImagePaths(template.items);
        }

        @Override
        protected Builder getBuilder() {
            return this;
        }
    }
}
