package com.amazon.firecard.template;

import com.amazon.firecard.template.utils.CopyUtils;
import com.amazon.firecard.template.utils.ValidationException;
import com.amazon.firecard.template.utils.ValidationUtils;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Template type 10: DescriptiveImageItems with a header/footer.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
public final class Template10 extends Template {
    private String header;
    private List<DescriptiveImageItem> items;
    private TextItem footer;

    /**
     * Create a Template10 for deserialization.
     */
    private Template10() {
    }

    private Template10(final Builder builder) {
        super(builder);
        this.header = builder.header;
        this.items = new ArrayList<>(builder.items);
        this.footer = builder.footer;
    }

    /**
     * Create a copy of a Template10.
     *
     * @param template Template to copy
     */
    private Template10(final Template10 template) {
        super(template);
        this.header = template.header;
        this.footer = CopyUtils.copy(template.footer);
        this.items = CopyUtils.copyList(template.items);
    }

    @Override
    public Template10 copy() {
        return new Template10(this);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public List<DescriptiveImageItem> getImages() {
        return items;
    }

    @Override
    public boolean removeItem(final Item item) {
        if (item instanceof DescriptiveImageItem && items != null) {
            if (items.remove(item)) {
                return true;
            }
        }
        return false;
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
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Template10)) {
            return false;
        }
        if (!super.equals(obj)) {
            return false;
        }
        final Template10 other = (Template10) obj;
        return (header == null ? other.header == null : header.equals(other.header)) &&
                (items == null ? other.items == null : items.equals(other.items)) &&
                (footer == null ? other.footer == null : footer.equals(other.footer));
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (header != null ? header.hashCode() : 0);
        result = 31 * result + (items != null ? items.hashCode() : 0);
        result = 31 * result + (footer != null ? footer.hashCode() : 0);
        return result;
    }

    @Override
    public int getTemplateId() {
        return 10;
    }

    /**
     * Builder for {@link Template10} objects. Collect fields and construct.
     * The builder requires at least one item, and checks the large
     * and small image paths of the items.
     */
    public static final class Builder extends Template.Builder<Template10, Builder> {
        private final List<DescriptiveImageItem> items = new ArrayList<>();
        private String header;
        private TextItem footer;

        /**
         * Add an item for the template. This can only be used to add additional items;
         * please use {@link #withItems(List)} to set the list of items for the template.
         *
         * @param item Image item to add
         * @return This builder
         */
        public Builder withItem(final DescriptiveImageItem item) {
            items.add(item);
            return this;
        }

        /**
         * Set items for the template, discarding any existing items added
         * by {@link #withItem(DescriptiveImageItem) withItem}.
         * If the item list is <code>null</code>, the item list is cleared.
         *
         * @param items Template images
         * @return This builder
         */
        public Builder withItems(final List<DescriptiveImageItem> items) {
            this.items.clear();
            if (items != null) {
                this.items.addAll(items);
            }
            return this;
        }

        /**
         * Clear all items from the template builder.
         *
         * @return This builder
         */
        public Builder clearItems() {
            return withItems(null);
        }

        /**
         * Set a header for the template to display.
         *
         * @param header Template header
         * @return This builder
         */
        public Builder withHeader(final String header) {
            this.header = header;
            return this;
        }

        /**
         * Set a footer for the template to display.
         *
         * @param footer Template footer
         * @return This builder
         */
        public Builder withFooter(final TextItem footer) {
            this.footer = footer;
            return this;
        }

        @Override
        protected Template10 create() {
            return new Template10(this);
        }

        @Override
        protected void validate(final Template10 template) throws ValidationException {
            ValidationUtils.checkNotEmpty(template.items, "items");
            TemplateUtils.checkLargeAndSmallImagePaths(template.items);
        }

        @Override
        protected Builder getBuilder() {
            return this;
        }
    }
}
