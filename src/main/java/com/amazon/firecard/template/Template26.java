/*
 * Holds one ImageItem as template 26. The Builder takes the item, create() builds the template
 * from it, and validate() rejects a template whose item is null or fails the large image path
 * check. copy() and copyWithNewItem() both go through the copy constructor, which passes the item
 * through CopyUtils.copy. removeItem() can later set the item to null, after which getImages()
 * returns an empty list and getItemCount() returns 0.
 */
package com.amazon.firecard.template;

import com.amazon.firecard.template.utils.CopyUtils;
import com.amazon.firecard.template.utils.ValidationException;
import com.amazon.firecard.template.utils.ValidationUtils;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Collections;
import java.util.List;

/**
 * Template26 contains one {@link ImageItem}.
 *
 * @see Template
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
public final class Template26 extends Template {
    /**
     * Left null by the deserialization constructor and set back to null when removeItem matches
     * it, so getImages, getItemCount, hashCode and equals all test for null.
     */
    private ImageItem item;

    /**
     * Used for deserialization
     */
    @SuppressWarnings("unused")
    private Template26() {
    }

    private Template26(final Builder builder) {
        super(builder);
        // The builder's item is stored by reference here, with no copy.
        item = builder.item;
    }

    private Template26(final Template26 template) {
        super(template);
        // Unlike the builder constructor, the item passes through CopyUtils.copy instead of being
        // assigned directly.
        item = CopyUtils.copy(template.item);
    }

    @Override
    public Template26 copy() {
        return new Template26(this);
    }

    public ImageItem getItem() {
        return item;
    }

    /**
     * The copy is made first, so the original keeps its own item; the given item is then stored as
     * is, and a null argument gives a copy with no item.
     */
    public Template26 copyWithNewItem(final ImageItem item) {
        final Template26 copy = copy();
        copy.item = item;
        return copy;
    }

    @Override
    public List<ImageItem> getImages() {
        // Both lists are immutable, so a caller cannot add an image to the template through the
        // returned list.
        return (item != null) ? Collections.singletonList(item) : Collections.<ImageItem>emptyList();
    }

    @Override
    public int getItemCount() {
        return (item != null) ? 1 : 0;
    }

    @Override
    public boolean removeItem(final Item item) {
        // The argument's equals decides the match, and a null argument returns false without
        // touching the item.
        if (item != null && item.equals(this.item)) {
            this.item = null;
            return true;
        }
        return false;
    }

    @Override
    public int getTemplateId() {
        return 26;
    }

    @Override
    public int hashCode() {
        int hash = super.hashCode();
        // For example, a super hash of 7 and an item hash of 5 give 31*7+5 = 222; a null item
        // gives 217.
        hash = 31 * hash + ((item == null) ? 0 : item.hashCode());
        return hash;
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        // Because || short-circuits, other.getClass() is only reached after super.equals has
        // returned true, and the exact class test rejects every other Template type.
        if (!super.equals(other) || Template26.class != other.getClass()) {
            return false;
        }
        final Template26 that = (Template26) other;
        return ((this.item == null) ? that.item == null : this.item.equals(that.item));
    }

    /**
     * Builder used to create {@link Template26}. Validation fails without an item or its image path.
     */
    public static final class Builder extends Template.Builder<Template26, Builder> {
        private ImageItem item;

        public Builder() {
        }

        public Builder withItem(final ImageItem item) {
            this.item = item;
            return this;
        }

        @Override
        protected Builder getBuilder() {
            return this;
        }

        @Override
        protected Template26 create() {
            return new Template26(this);
        }

        @Override
        protected void validate(final Template26 template) throws ValidationException {
            // The null check comes first; the path check takes a list, so the single item is
            // wrapped in a one-element list.
            ValidationUtils.checkNotNull(template.item, "item");
            TemplateUtils.checkLargeImagePath(Collections.singletonList(template.item));
        }
    }
}
