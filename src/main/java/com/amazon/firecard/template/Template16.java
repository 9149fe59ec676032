/*
 * Represents template id 16, which holds a header string, an ordered list of DescriptiveImageItem
 * and a footer TextItem. Instances come from the nested Builder. The Builder creates the template
 * through the private builder constructor and then has validate check that instance for a
 * non-empty item list with large and small image paths. getImages and removeItem both act on the
 * same live item list.
 */
package com.amazon.firecard.template;

import com.amazon.firecard.template.utils.CopyUtils;
import com.amazon.firecard.template.utils.ValidationException;
import com.amazon.firecard.template.utils.ValidationUtils;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Template16 contains a list of {@link DescriptiveImageItem}, a header and a footer.
 *
 * @see Template
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
public final class Template16 extends Template {
    private List<DescriptiveImageItem> items;
    private String header;
    private TextItem footer;

    /**
     * Used for deserialization
     */
    @SuppressWarnings("unused")
    private Template16() {

    }

    private Template16(Builder builder) {
        super(builder);
        header = builder.header;
        // Copying into a new ArrayList keeps later builder calls from changing this template's
        // list, though the item objects themselves are shared.
        items = new ArrayList<>(builder.items);
        footer = builder.footer;
    }

    private Template16(Template16 template) {
        super(template);
        header = template.header;
        footer = CopyUtils.copy(template.footer);
        items = CopyUtils.copyList(template.items);
    }

    @Override
    public Template16 copy() {
        return new Template16(this);
    }

    @Override
    public int getItemCount() {
        return (items != null) ? items.size() : 0;
    }

    @Override
    public List<DescriptiveImageItem> getImages() {
        // Returns the field itself, not a copy, so anything a caller removes or adds through it
        // changes this template.
        return items;
    }

    @Override
    public boolean removeItem(Item item) {
        // Short-circuits: a non-DescriptiveImageItem or a null list gives false without touching
        // the list, and List.remove drops only the first element equal to the item.
        return item instanceof DescriptiveImageItem && items != null && items.remove(item);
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
    public int getTemplateId() {
        return 16;
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other)
            return true;
        if (other instanceof Template16 && super.equals(other) ) {
            final Template16 that = (Template16) other;

            return ((this.header == null) ? that.header == null : this.header.equals(that.header)) &&
                    ((this.items == null) ? that.items == null : this.items.equals(that.items)) &&
                    ((this.footer == null) ? that.footer == null : this.footer.equals(that.footer));
        }
        return false;
    }

    @Override
    public int hashCode() {
        int hash = super.hashCode();
        // Each field folds in as 31 * hash + fieldHash with null counted as 0; a base hash of 1, a
        // null header, an empty list (hash 1) and a null footer give ((1*31+0)*31+1)*31+0 = 29822.
        hash = 31 * hash + ((header == null) ? 0 : header.hashCode());
        hash = 31 * hash + ((items == null) ? 0 : items.hashCode());
        hash = 31 * hash + ((footer == null) ? 0 : footer.hashCode());
        return hash;
    }

    /**
     * Builder used to create {@link Template16}. Validation fails if the items are empty
     * or lack the required large and small image paths.
     */
    public final static class Builder extends Template.Builder<Template16, Builder>{
        private final List<DescriptiveImageItem> items = new ArrayList<>();
        private String header;
        private TextItem footer;

        public Builder(){ }

        public Builder withItem(final DescriptiveImageItem item) {
            items.add(item);
            return this;
        }

        public Builder withItems(List<DescriptiveImageItem> images) {
            // Replaces rather than appends: current items are dropped first, and a null argument
            // leaves the list empty, which clearItems relies on.
            items.clear();
            if (images != null) {
                items.addAll(images);
            }
            return this;
        }

        public Builder clearItems() {
            return withItems(null);
        }

        public Builder withHeader(String header) {
            this.header = header;
            return this;
        }

        public Builder withFooter(TextItem footer) {
            this.footer = footer;
            return this;
        }

        @Override
        protected Builder getBuilder() {
            return this;
        }

        @Override
        protected Template16 create() {
            return new Template16(this);
        }

        @Override
        protected void validate(Template16 template) throws ValidationException {
            // Checks the created template, so an empty list fails before the path rule in
            // TemplateUtils is applied.
            ValidationUtils.checkNotEmpty(template.items, "items");
            TemplateUtils.checkLargeAndSmallImagePaths(template.items);
        }
    }
}
