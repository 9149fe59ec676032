/*
 * Represents template id 19: a header string, an ordered list of DescriptiveImageItem and a footer
 * TextItem. The nested Builder collects these and creates the template, and validate then checks
 * the created instance. The check requires a non-empty item list in which only the large image
 * paths are checked.
 */
package com.amazon.firecard.template;

import com.amazon.firecard.template.utils.CopyUtils;
import com.amazon.firecard.template.utils.ValidationException;
import com.amazon.firecard.template.utils.ValidationUtils;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Template19 contains a list of {@link DescriptiveImageItem}, a header and a footer.
 *
 * @see Template
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
public final class Template19 extends Template {
    private List<DescriptiveImageItem> items;
    private String header;
    private TextItem footer;

    /**
     * Used for deserialization
     */
    @SuppressWarnings("unused")
    private Template19() {

    }

    private Template19(Builder builder) {
        super(builder);
        header = builder.header;
        // Copying into a new ArrayList keeps later builder calls from changing this template's
        // list; the item objects are still shared.
        items = new ArrayList<>(builder.items);
        footer = builder.footer;
    }

    private Template19(Template19 template) {
        super(template);
        header = template.header;
        footer = CopyUtils.copy(template.footer);
        items = CopyUtils.copyList(template.items);
    }

    @Override
    public Template19 copy() {
        return new Template19(this);
    }

    @Override
    public int getItemCount() {
        return (items != null) ? items.size() : 0;
    }

    @Override
    public List<DescriptiveImageItem> getImages() {
        // Returns the live field, so removals or additions made through it change this template
        // and its item count.
        return items;
    }

    @Override
    public boolean removeItem(Item item) {
        // Returns false at once for anything that is not a DescriptiveImageItem or when the list
        // is null; otherwise List.remove drops the first equal element and reports whether one was
        // found.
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
        return 19;
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other)
            return true;
        if (other instanceof Template19 && super.equals(other) ) {
            final Template19 that = (Template19) other;

            return ((this.header == null) ? that.header == null : this.header.equals(that.header)) &&
                    ((this.items == null) ? that.items == null : this.items.equals(that.items)) &&
                    ((this.footer == null) ? that.footer == null : this.footer.equals(that.footer));
        }
        return false;
    }

    @Override
    public int hashCode() {
        int hash = super.hashCode();
        // Folds each field as 31 * hash + fieldHash with null as 0; base hash 2 with all three
        // fields null gives 2*31*31*31 = 59582.
        hash = 31 * hash + ((header == null) ? 0 : header.hashCode());
        hash = 31 * hash + ((items == null) ? 0 : items.hashCode());
        hash = 31 * hash + ((footer == null) ? 0 : footer.hashCode());
        return hash;
    }

    /**
     * Builder used to create {@link Template19}. Validation fails if the items are empty
     * or lack the required large image path.
     */
    public final static class Builder extends Template.Builder<Template19, Builder>{
        private final List<DescriptiveImageItem> items = new ArrayList<>();
        private String header;
        private TextItem footer;

        public Builder(){ }

        public Builder withItem(final DescriptiveImageItem item) {
            items.add(item);
            return this;
        }

        public Builder withItems(List<DescriptiveImageItem> images) {
            // Clears before adding, so this replaces all earlier items; a null argument leaves the
            // list empty, which is how clearItems works.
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
        protected Template19 create() {
            return new Template19(this);
        }

        @Override
        protected void validate(Template19 template) throws ValidationException {
            ValidationUtils.checkNotEmpty(template.items, "items");
            // Only the large image path is checked here, so items without a small path still pass
            // validation.
            TemplateUtils.checkLargeImagePath(template.items);
        }
    }
}
