/*
 * Holds a non-empty list of images with an optional string header and TextItem footer, and reports
 * the fixed template id 699. The Builder collects items: withItem appends one, withItems replaces
 * the whole list, and clearItems empties it. create copies that list into the new template, and
 * validate then rejects an empty list and checks large and small image paths through
 * TemplateUtils. The copy constructor runs the footer through CopyUtils.copy and the items through
 * CopyUtils.copyList.
 */
package com.amazon.firecard.template;

import com.amazon.firecard.template.utils.CopyUtils;
import com.amazon.firecard.template.utils.ValidationException;
import com.amazon.firecard.template.utils.ValidationUtils;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * This template represents a non-empty list of images with an optional header and footer.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
public final class ExpandableTemplate1 extends Template {
    private String header;
    private TextItem footer;
    private List<ImageItem> items;

    /**
     * Default constructor for JSON creator.
     */
    private ExpandableTemplate1() {
    }

    private ExpandableTemplate1(Builder builder) {
        super(builder);
        this.header = builder.header;
        this.footer = builder.footer;
        // Copying into a new ArrayList means later withItem calls on the same builder do not
        // change a template already built. The item objects themselves are shared.
        this.items = new ArrayList<>(builder.items);
    }

    /**
     * Copy constructor for {@link Copyable}.
     */
    private ExpandableTemplate1(ExpandableTemplate1 template) {
        super(template);
        this.header = template.header;
        this.footer = CopyUtils.copy(template.footer);
        // The copy path uses CopyUtils.copyList, not the plain ArrayList copy used by the builder
        // path.
        this.items = CopyUtils.copyList(template.items);
    }

    @Override
    public ExpandableTemplate1 copy() {
        return new ExpandableTemplate1(this);
    }

    @Override
    public int getItemCount() {
        // items is null only when the JSON no-arg constructor leaves it unset; that case counts as
        // zero items.
        return items == null ? 0 : items.size();
    }

    @Override
    public List<ImageItem> getImages() {
        // Returns the field itself, so a caller that changes this list changes the template's
        // items.
        return items;
    }

    @Override
    public boolean removeItem(Item item) {
        // List.remove drops only the first element equal to item. The method returns false when
        // item is not an ImageItem, when the list is null, or when no equal element is found.
        if ((item instanceof ImageItem) && items != null && items.remove(item)){
            return true;
        }else{
            return false;
        }
    }

    /** Returns header of the template or null if the template does not have one. */
    @Override
    public String getHeader() {
        return header;
    }

    @Override
    public TextItem getFooter() {
        return footer;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }

        if (!(object instanceof ExpandableTemplate1) || !super.equals(object)) {
            return false;
        }

        ExpandableTemplate1 expandableTemplate1 = (ExpandableTemplate1) object;
        // Each field is compared null-safely; List.equals is order-sensitive, so the same images
        // in another order are not equal.
        return ((header == null) ? expandableTemplate1.header == null : header.equals(expandableTemplate1.header))
                && ((items == null) ? expandableTemplate1.items == null : items.equals(expandableTemplate1.items))
                && ((footer == null) ? expandableTemplate1.footer == null : footer.equals(expandableTemplate1.footer));
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, each null counted as 0, so equal templates hash
        // equally.
        int hash = super.hashCode();
        hash = 31 * hash + (header == null ? 0 : header.hashCode());
        hash = 31 * hash + (items == null ? 0 : items.hashCode());
        hash = 31 * hash + (footer == null ? 0 : footer.hashCode());
        return hash;
    }

    @Override
    public int getTemplateId() {
        // The id is a constant and does not depend on any field or builder value.
        return 699;
    }

    public static final class Builder extends Template.Builder<ExpandableTemplate1, Builder> {
        /**
         * One final list is reused for the builder's lifetime. For example,
         * withItem(a).withItems([b, c]) leaves [b, c], and withItems(null) leaves it empty.
         */
        private final List<ImageItem> items = new ArrayList<>();
        private String header;
        private TextItem footer;

        public Builder withItem(ImageItem item) {
            this.items.add(item);
            return this;
        }

        public Builder withItems(List<ImageItem> items) {
            this.items.clear();
            if (items != null) {
                this.items.addAll(items);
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
        protected ExpandableTemplate1 create() {
            return new ExpandableTemplate1(this);
        }

        @Override
        protected void validate(ExpandableTemplate1 object) throws ValidationException {
            // Runs against the built object's copied list, so an empty builder list fails here.
            ValidationUtils.checkNotEmpty(object.items, "items");
            TemplateUtils.checkLargeAndSmallImagePaths(object.items);
        }

        @Override
        protected Builder getBuilder() {
            return this;
        }
    }
}
