/*
 * Represents template id 18: a list of DescriptiveImageItem, a footer TextItem and a header kept
 * in two forms. The header field holds a single-line string, and extendedHeader holds the full
 * multi-line TextItem. Header reads go through compatHeader, an anonymous CompatibilityTextItem
 * that sees both fields and supplies the collapsed TextItem used by getHeader, getHeaderLines,
 * equals and hashCode. The Builder stores the header only as a TextItem, and the builder
 * constructor derives both fields from it. Validation requires a non-empty item list with large
 * and small image paths.
 */
package com.amazon.firecard.template;

import com.amazon.firecard.template.utils.CopyUtils;
import com.amazon.firecard.template.utils.ValidationException;
import com.amazon.firecard.template.utils.ValidationUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Template18 contains a list of {@link DescriptiveImageItem}, a header and a footer.
 *
 * @see Template
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
public final class Template18 extends Template {
    /**
     * Excluded from JSON; as an inner instance it reads its own template's header fields on every
     * call, so it always sees their current values.
     */
    @JsonIgnore
    private final CompatibilityTextItem compatHeader = new CompatibilityTextItem() {
        @Override
        protected String getDeserializedString(){
            return Template18.this.header;
        }
        
        @Override
        protected TextItem getDeserializedTextItem() {
            return Template18.this.extendedHeader;
        }
    };

    private List<DescriptiveImageItem> items;
    private String header;
    private TextItem extendedHeader;
    private TextItem footer;

    /**
     * Used for deserialization
     */
    @SuppressWarnings("unused")
    private Template18() {

    }

    private Template18(Builder builder) {
        super(builder);
        // Keeps only the first line in string form: a header with lines ["A", "B"] stores "A" here
        // and both lines in extendedHeader, while a null header or one with no lines stores null.
        this.header = builder.header != null && !builder.header.lines().isEmpty() ? builder.header.lines().get(0) : null;
        this.extendedHeader = builder.header;
        items = new ArrayList<>(builder.items);
        footer = builder.footer;
    }

    private Template18(Template18 template) {
        super(template);
        header = template.header;
        extendedHeader = CopyUtils.copy(template.extendedHeader);
        footer = CopyUtils.copy(template.footer);
        items = CopyUtils.copyList(template.items);
    }

    @Override
    public Template18 copy() {
        return new Template18(this);
    }

    @Override
    public int getItemCount() {
        return (items != null) ? items.size() : 0;
    }

    @Override
    public List<DescriptiveImageItem> getImages() {
        return items;
    }

    @Override
    public boolean removeItem(final Item item) {
        return item instanceof DescriptiveImageItem && items != null && items.remove(item);
    }

    /**
     * Returns only the first line of the header. Use {@link #getHeaderLines()} for multi-line headers.
     */
    @Override
    @Deprecated
    public String getHeader() {
        TextItem collapsedTextItem = compatHeader.getCollapsedTextItem();
        // Applies the same first-line rule to whatever compatHeader yields, returning null when it
        // is null or has no lines.
        return (collapsedTextItem != null && !collapsedTextItem.lines().isEmpty()) ? collapsedTextItem.lines().get(0)
                : null;
    }
    public TextItem getHeaderLines() {
        return compatHeader.getCollapsedTextItem();
    }

    @Override
    public TextItem getFooter() {
        return footer;
    }

    @Override
    public int getTemplateId() {
        return 18;
    }

    @Override
    public int hashCode() {
        int hash = super.hashCode();
        // Hashes the collapsed header rather than header or extendedHeader directly, matching the
        // header comparison in equals.
        TextItem customHeader = compatHeader.getCollapsedTextItem();
        hash = 31 * hash + ((customHeader == null) ? 0 : customHeader.hashCode());
        hash = 31 * hash + ((footer == null) ? 0 : footer.hashCode());
        hash = 31 * hash + ((items == null) ? 0 : items.hashCode());
        return hash;
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (!super.equals(other)) {
            return false;
        }
        // Requires the exact class once the base state has matched.
        if (Template18.class != other.getClass()) {
            return false;
        }
        final Template18 that = (Template18) other;
        // Both sides resolve their header through compatHeader, so the comparison uses the same
        // form hashCode folds in.
        TextItem customHeader = compatHeader.getCollapsedTextItem();
        TextItem otherHeader = that.compatHeader.getCollapsedTextItem();

        return ((this.footer == null) ? that.footer == null : this.footer.equals(that.footer)) &&
                ((customHeader == null) ? otherHeader == null : customHeader.equals(otherHeader)) &&
                ((this.items == null) ? that.items == null : this.items.equals(that.items));
    }

    @Override
    public String toString() {
        // Prints only the full TextItem header; the single-line string field is not shown.
        return "Template18 [header=" + extendedHeader + ", items=" + items + ", footer=" + footer + "]";
    }

    /**
     * Builder used to create {@link Template18}. Validation fails if the items are empty
     * or lack the required large and small image paths.
     */
    public final static class Builder extends Template.Builder<Template18, Builder>{
        private final List<DescriptiveImageItem> items = new ArrayList<>();
        private TextItem header;
        private TextItem footer;

        public Builder(){ }

        public Builder withItem(final DescriptiveImageItem item) {
            items.add(item);
            return this;
        }

        public Builder withItems(List<DescriptiveImageItem> images) {
            items.clear();
            if (images != null) {
                items.addAll(images);
            }
            return this; 
        }

        public Builder clearItems() {
            return withItems(null);
        }

        /**
         * Sets a single-line header. If the text item cannot be built, the header is cleared.
         */
        public Builder withHeader(String header) {
            try {
               // A ValidationException from TextItem.Builder clears any earlier header instead of
               // propagating, so the caller is not told and the template is built without a
               // header.
               this.header = new TextItem.Builder(header).build();
            } catch(ValidationException ex) {
                this.header = null;
            }
            return this;
        }
        
        public Builder withHeaderLines(final TextItem header) {
            // Writes the same field as withHeader, so whichever of the two is called last decides
            // the header.
            this.header = header;
            return this; 
        }

        public Builder withFooter(final TextItem footer) {
            this.footer = footer;
            return this;
        }

        @Override
        protected Builder getBuilder() {
            return this;
        }

        @Override
        protected Template18 create() {
            return new Template18(this);
        }

        @Override
        protected void validate(Template18 template) throws ValidationException {
            ValidationUtils.checkNotEmpty(template.items, "items");
            TemplateUtils.checkLargeAndSmallImagePaths(template.items);
        }
    }
}
