/*
 * Holds one DescriptiveImageItem as template 31. The Builder takes the item, create() builds the
 * template, and validate() rejects a null item or one that fails the large image path check.
 * copy() uses the copy constructor, which passes the item through CopyUtils.copy. removeItem() can
 * set the item to null, after which getImages() returns an empty list and getItemCount() returns
 * 0.
 */
package com.amazon.firecard.template;

import com.amazon.firecard.template.utils.CopyUtils;
import com.amazon.firecard.template.utils.ValidationException;
import com.amazon.firecard.template.utils.ValidationUtils;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Collections;
import java.util.List;

/**
 * Template31 contains one {@link DescriptiveImageItem}.
 *
 * @see Template
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
public final class Template31 extends Template {
    /**
     * Null after the deserialization constructor or after a matching removeItem; the getters,
     * hashCode and equals test for that.
     */
    private DescriptiveImageItem item;

    /**
     * Used for deserialization
     */
    @SuppressWarnings("unused")
    private Template31() {
    }

    private Template31(final Builder builder) {
        super(builder);
        // Stored by reference from the builder; only copy() passes it through CopyUtils.copy.
        item = builder.item;
    }

    private Template31(final Template31 template) {
        super(template);
        item = CopyUtils.copy(template.item);
    }

    @Override
    public Template31 copy() {
        return new Template31(this);
    }

    public DescriptiveImageItem getItem() {
        return item;
    }

    @Override
    public List<DescriptiveImageItem> getImages() {
        // Both lists are immutable, so callers cannot add images through the result.
        return (item != null) ? Collections.singletonList(item) : Collections.<DescriptiveImageItem>emptyList();
    }

    @Override
    public int getItemCount() {
        return (item != null) ? 1 : 0;
    }

    @Override
    public boolean removeItem(final Item item) {
        // Matching uses the argument's equals, so any Item that equals the stored one clears it; a
        // null argument returns false.
        if (item != null && item.equals(this.item)) {
            this.item = null;
            return true;
        }
        return false;
    }

    @Override
    public int getTemplateId() {
        return 31;
    }

    @Override
    public int hashCode() {
        int hash = super.hashCode();
        // For example, a super hash of 7 and an item hash of 5 give 31*7+5 = 222; without an item
        // the result is 217.
        hash = 31 * hash + ((item == null) ? 0 : item.hashCode());
        return hash;
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        // Short-circuiting means other.getClass() runs only once super.equals has returned true;
        // the exact class test rejects other template types.
        if (!super.equals(other) || Template31.class != other.getClass()) {
            return false;
        }
        final Template31 that = (Template31) other;
        return ((this.item == null) ? that.item == null : this.item.equals(that.item));
    }

    /**
     * Builder used to create {@link Template31}. Validation fails without an item or its image path.
     */
    public static final class Builder extends Template.Builder<Template31, Builder> {
        private DescriptiveImageItem item;

        public Builder() {
        }

        public Builder withItem(final DescriptiveImageItem item) {
            this.item = item;
            return this;
        }

        @Override
        protected Builder getBuilder() {
            return this;
        }

        @Override
        protected Template31 create() {
            return new Template31(this);
        }

        @Override
        protected void validate(final Template31 template) throws ValidationException {
            // The null check comes first, then the item is wrapped in a one-element list because
            // the path check takes a list.
            ValidationUtils.checkNotNull(template.item, "item");
            TemplateUtils.checkLargeImagePath(Collections.singletonList(template.item));
        }
    }
}
