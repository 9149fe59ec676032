/*
 * Represents template id 2: a header string, an ordered list of DescriptiveImageItem and a footer
 * TextItem. Templates are made through the nested Builder, whose validate step checks the created
 * instance for a non-empty list with large and small image paths. The items list handed out by
 * getImages is the same list removeItem edits.
 */
package com.amazon.firecard.template;

import com.amazon.firecard.template.utils.CopyUtils;
import com.amazon.firecard.template.utils.ValidationException;
import com.amazon.firecard.template.utils.ValidationUtils;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Template2 contains a list of {@link DescriptiveImageItem}, a header and a footer.
 *
 * @see Template
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
public final class Template2 extends Template {
    private List<DescriptiveImageItem> items;
    private String header;
    private TextItem footer;

    /**
     * Used for deserialization
     */
    @SuppressWarnings("unused")
    private Template2() {

    }

    private Template2(Builder builder) {
        super(builder);
        header = builder.header;
        // The new ArrayList detaches this template's list from the builder's, though both hold the
        // same item objects.
        items = new ArrayList<>(builder.items);
        footer = builder.footer;
    }

    private Template2(Template2 template) {
        super(template);
        header = template.header;
        footer = CopyUtils.copy(template.footer);
        items = CopyUtils.copyList(template.items);
    }

    @Override
    public Template2 copy() {
        return new Template2(this);
    }

    @Override
    public int getItemCount() {
        return (items != null) ? items.size() : 0;
    }

    @Override
    public List<DescriptiveImageItem> getImages() {
        // Hands out the field, not a copy; callers that modify it modify the template.
        return items;
    }

    @Override
    public boolean removeItem(Item item) {
        // A non-DescriptiveImageItem or a null list gives false with no change; List.remove
        // matches by equals and removes one occurrence at most.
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
        return 2;
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other)
            return true;
        if (other instanceof Template2 && super.equals(other) ) {
            final Template2 that = (Template2) other;

            return ((this.header == null) ? that.header == null : this.header.equals(that.header)) &&
                    ((this.items == null) ? that.items == null : this.items.equals(that.items)) &&
                    ((this.footer == null) ? that.footer == null : this.footer.equals(that.footer));
        }
        return false;
    }

    @Override
    public int hashCode() {
        int hash = super.hashCode();
        hash = 31 * hash + ((header == null) ? 0 : header.hashCode());
        hash = 31 * hash + ((items == null) ? 0 : items.hashCode());
        // With a base hash of 7 and all three fields null, the steps give 7*31*31*31 = 208537;
        // null fields always add 0.
        hash = 31 * hash + ((footer == null) ? 0 : footer.hashCode());
        return hash;
    }

    /**
     * Builder used to create {@link Template2}. Validation fails if the items are empty
     * or lack the required large and small image paths.
     */
    public final static class Builder extends Template.Builder<Template2, Builder>{
        private final List<DescriptiveImageItem> items = new ArrayList<>();
        private String header;
        private TextItem footer;

        public Builder(){ }

        public Builder withItem(final DescriptiveImageItem item) {
            items.add(item);
            return this;
        }

        public Builder withItems(List<DescriptiveImageItem> images) {
            // Dropping the current items first makes this a replacement, and a null argument
            // simply empties the list for clearItems.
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
        protected Template2 create() {
            return new Template2(this);
        }

        @Override
        protected void validate(Template2 template) throws ValidationException {
            // The empty-list check runs first, so an empty template fails with the "items" name
            // before any path rule is applied.
            ValidationUtils.checkNotEmpty(template.items, "items");
            TemplateUtils.checkLargeAndSmallImagePaths(template.items);
        }
    }
}
