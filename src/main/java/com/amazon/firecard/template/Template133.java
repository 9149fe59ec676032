/*
 * Describes a card that shows a single image item. The Builder takes the image in its constructor
 * and create wraps it. validate then requires the image to be non-null and passes it through the
 * large-image path check. After building, removeItem can clear the item and copyWithNewItem can
 * swap it in a copy; neither of them runs validation again.
 */
package com.amazon.firecard.template;

import com.amazon.firecard.template.utils.CopyUtils;
import com.amazon.firecard.template.utils.ValidationException;
import com.amazon.firecard.template.utils.ValidationUtils;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
public final class Template133 extends Template {

    /**
     * The image item.
     */
    private ImageItem item;

    private Template133() {
    }

    private Template133(Template133.Builder builder) {
        super(builder);
        item = builder.item;
    }

    /**
     * Unlike the builder constructor, this passes the item through CopyUtils.copy instead of
     * assigning it directly.
     */
    private Template133(Template133 other) {
        super(other);
        item = CopyUtils.copy(other.item);
    }

    @Override
    public Template133 copy() {
        return new Template133(this);
    }

    /**
     * Stays a one-element list even after removeItem has cleared the item; in that case the single
     * element is null.
     */
    @Override
    public List<ImageItem> getImages() {
        return Collections.singletonList(item);
    }

    public ImageItem getItem() {
        return item;
    }

    @Override
    public boolean removeItem(Item item) {
        // Matches by equals, not by identity. If both sides are null it still returns true, and
        // the field stays null.
        if (Objects.equals(item, this.item)) {
            this.item = null;
            return true;
        }

        return false;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + ((item == null) ? 0 : item.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }

        // Requires the exact runtime class rather than an instanceof test.
        Class<?> otherClass = obj.getClass();
        if (Template133.class != otherClass) {
            return false;
        }

        Template133 other = (Template133) obj;
        if (item == null) {
            if (other.item != null) {
                return false;
            }
        } else if (!item.equals(other.item)) {
            return false;
        }
        return true;
    }

    /**
     * Creates a copy of the calling template with its item replaced by the given one.
     *
     * @param item The new item.
     * @return Template with single item.
     */
    public Template copyWithNewItem(ImageItem item) {
        // Copies first so the source keeps its item. The new item is then assigned without
        // validate, so a null item, or one that would fail checkLargeImagePath, is accepted.
        Template133 clone = this.copy();
        clone.item = item;
        return clone;
    }

    @Override
    public int getItemCount() {
        // Stays 1 even after removeItem has set the item to null.
        return 1;
    }

    @Override
    public int getTemplateId() {
        return 133;
    }

    /**
     * Builder for {@link Template133}.
     */
    public static final class Builder extends Template.Builder<Template133, Template133.Builder> {

        private ImageItem item;

        /**
         * Sets the image item for this template.
         *
         * @param item item to be displayed.
         */
        public Builder(ImageItem item) throws ValidationException {
            this.item = item;
        }

        @Override
        protected Template133 create() {
            return new Template133(this);
        }

        @Override
        protected void validate(Template133 template) throws ValidationException {
            // The null check runs first, so checkLargeImagePath never receives a list holding
            // null.
            ValidationUtils.checkNotNull(template.item, "item");
            TemplateUtils.checkLargeImagePath(Collections.singletonList(template.item));
        }

        @Override
        protected Builder getBuilder() {
            return this;
        }
    }
}
