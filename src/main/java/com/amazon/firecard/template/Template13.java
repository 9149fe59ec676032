package com.amazon.firecard.template;

import com.amazon.firecard.template.utils.CopyUtils;
import com.amazon.firecard.template.utils.ValidationException;
import com.amazon.firecard.template.utils.ValidationUtils;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Template 13.
 * List of descriptive image items with an optional header and footer.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
public final class Template13 extends Template {
    /**
     * The text displayed at the top of the card.
     */
    private String header;

    /**
     * A list of DescriptiveImageItems to display on the card.
     * A least one item is required.
     */
    private List<DescriptiveImageItem> items;

    /**
     * The text displayed at the bottom of the card.
     */
    private TextItem footer;

    private Template13() {
    }

    private Template13(Template13.Builder builder) {
        super(builder);
        header = builder.header;
        items = new ArrayList<>(builder.items);
        footer = builder.footer;
    }

    private Template13(Template13 other) {
        super(other);
        this.header = other.header;
        this.footer = CopyUtils.copy(other.footer);
        this.items = CopyUtils.copyList(other.items);
    }

    @Override
    public Template13 copy() {
        return new Template13(this);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * {@inheritDoc}
     * @return the images as a list of DescriptiveImageItem
     */
    @Override
    public List<DescriptiveImageItem> getImages() {
        return items;
    }

    @Override
    public boolean removeItem(Item item) {
        if (item instanceof DescriptiveImageItem && items != null) {
            return items.remove(item);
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
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof Template13) || !super.equals(o)) {
            return false;
        }

        Template13 that = (Template13) o;

        if (header != null ? !header.equals(that.header) : that.header != null) {
            return false;
        }

        if (items != null ? !items.equals(that.items) : that.items != null) {
            return false;
        }

        return footer != null ? footer.equals(that.footer) : that.footer == null;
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
        return 13;
    }

    /**
     * Builder for {@link Template13}.
     */
    public static final class Builder extends Template.Builder<Template13, Template13.Builder> {
        private String       header;
        private final List<DescriptiveImageItem> items = new ArrayList<>();
        private TextItem     footer;

        /**
         * Add an item to the template.
         * At least one item is required.
         *
         * @param item item to be added
         * @return this builder instance
         *
         * @see com.amazon.firecard.template.DescriptiveImageItem
         */
        public Template13.Builder withItem(DescriptiveImageItem item) {
            items.add(item);
            return this;
        }

        /**
         * Add a list of items to the template.
         * At least one item is required.
         * Passing in {@code null} will result in the item list being cleared out.
         *
         * @param items list of items to be added
         * @return this builder instance
         *
         * @see com.amazon.firecard.template.DescriptiveImageItem
         */
        public Template13.Builder withItems(List<DescriptiveImageItem> items) {
            this.items.clear();

            if (items != null) {
                this.items.addAll(items);
            }

            return this;
        }

        public Template13.Builder clearItems() {
            return withItems(null);
        }

        /**
         * Add a header text to the template that is displayed at the top of the template.
         *
         * @param header text to be displayed at the top of the template
         * @return this builder instance
         */
        public Template13.Builder withHeader(String header) {
            this.header = header;
            return this;
        }

        /**
         * Add a footer text to the template
         * that is displayed at the bottom of the template.
         *
         * @param footer text to be displayed at the bottom of the template
         * @return this builder instance
         */
        public Template13.Builder withFooter(TextItem footer) {
            this.footer = footer;
            return this;
        }

        @Override
        protected Template13 create() {
            return new Template13(this);
        }

        @Override
        protected void validate(Template13 template) throws ValidationException {
            ValidationUtils.checkNotEmpty(template.items, "items");
            TemplateUtils.checkLargeAndSmallImagePaths(template.items);
        }

        @Override
        protected Template13.Builder getBuilder() {
            return this;
        }
    }
}
