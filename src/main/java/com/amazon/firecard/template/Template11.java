package com.amazon.firecard.template;

import com.amazon.firecard.template.utils.CopyUtils;
import com.amazon.firecard.template.utils.ValidationException;
import com.amazon.firecard.template.utils.ValidationUtils;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Template 11.
 * List of descriptive image items with an optional header and footer.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
public final class Template11 extends Template {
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

    private Template11() {
    }

    private Template11(Template11.Builder builder) {
        super(builder);
        header = builder.header;
        items = new ArrayList<>(builder.items);
        footer = builder.footer;
    }

    private Template11(Template11 other) {
        super(other);
        this.header = other.header;
        this.footer = CopyUtils.copy(other.footer);
        this.items = CopyUtils.copyList(other.items);
    }

    @Override
    public Template11 copy() {
        return new Template11(this);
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
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public boolean removeItem(Item item) {
        if (item instanceof DescriptiveImageItem && items != null) {
            return items.remove(item);
        }

        return false;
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

        if (!(o instanceof Template11) || !super.equals(o)) {
            return false;
        }

        Template11 that = (Template11) o;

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
        return 11;
    }

    /**
     * Builder for {@link Template11}.
     */
    public static final class Builder extends Template.Builder<Template11, Template11.Builder> {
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
        public Template11.Builder withItem(DescriptiveImageItem item) {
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
        public Template11.Builder withItems(List<DescriptiveImageItem> items) {
            this.items.clear();

            if (items != null) {
                this.items.addAll(items);
            }

            return this;
        }

        public Template11.Builder clearItems() {
            return withItems(null);
        }

        /**
         * Add a header text to the template that is displayed at the top of the template.
         *
         * @param header text to be displayed at the top of the template
         * @return this builder instance
         */
        public Template11.Builder withHeader(String header) {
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
        public Template11.Builder withFooter(TextItem footer) {
            this.footer = footer;
            return this;
        }

        @Override
        protected Template11 create() {
            return new Template11(this);
        }

        @Override
        protected void validate(Template11 template) throws ValidationException {
            ValidationUtils.checkNotEmpty(template.items, "items");
            TemplateUtils.checkLargeAndSmallImagePaths(template.items);
        }

        @Override
        protected Template11.Builder getBuilder() {
            return this;
        }
    }
}
