/*
 * Represents a card template with id 38 that holds only a list of ImageItem, with no header or
 * footer. The Builder gathers images, create() builds through the private constructor, and
 * validate() checks the built list. copy() makes a separate instance through the copy constructor.
 * getImages returns the stored list itself, which removeItem also edits.
 */
package com.amazon.firecard.template;

import com.amazon.firecard.template.utils.CopyUtils;
import com.amazon.firecard.template.utils.ValidationException;
import com.amazon.firecard.template.utils.ValidationUtils;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A template which consists of a list of images, each with a large image path.
 * <p>
 * <b>Item Attributes:</b><br>
 * Source - ImageItem. Required. Maps to images.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
public final class Template38 extends Template {

    /**
     * Set to a new ArrayList by the builder path; null after the no-argument constructor.
     */
    private List<ImageItem> images;

    private Template38() {

    }

    private Template38(final Template38.Builder builder) {
        super(builder);
        // Copies the builder's images, so later withImages calls do not alter this template.
        this.images = new ArrayList<ImageItem>(builder.images);
    }

    private Template38(final Template38 that) {
        super(that);
        // Used by copy(), with the list passed through CopyUtils.copyList.
        this.images = CopyUtils.copyList(that.images);
    }

    @Override
    public Template38 copy() {
        return new Template38(this);
    }

    @Override
    public List<ImageItem> getImages() {
        return images;
    }

    @Override
    public int getItemCount() {
        // Returns 0 when images is null.
        return (images != null)? images.size() : 0;
    }

    @Override
    public boolean removeItem(Item item) {
        // Only ImageItem instances are stored, so any other Item returns false at once.
        if (item instanceof ImageItem) {
            return images != null && images.remove(item);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        // Single round of multiply-by-31 then add: base hash 1 with null images gives 31.
        int result = super.hashCode();
        result = prime * result + ((images == null) ? 0 : images.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        // Base-class state is compared before the class check.
        if (!super.equals(o)) {
            return false;
        }
        // Requires exactly Template38, not just a compatible type.
        if (Template38.class != o.getClass()) {
            return false;
        }
        final Template38 template = (Template38)o;
        // Null-safe comparison: both null match, otherwise List.equals checks elements in order.
        if (this.images == null) {
            if (template.images != null) {
                return false;
            }
        } else if (!this.images.equals(template.images)) {
            return false;
        }
        return true;
    }

    @Override
    public int getTemplateId() {
        return 38;
    }

    public final static class Builder extends Template.Builder<Template38, Template38.Builder> {

        private final List<ImageItem> images;

        public Builder() {
            this.images = new ArrayList<ImageItem>();
        }

        /**
         * Replaces all collected images with the given ones; null leaves none. There is no
         * single-item adder here.
         */
        public Template38.Builder withImages(final List<ImageItem> images) {
            this.images.clear();
            if (images != null) {
                this.images.addAll(images);
            }
            return this;
        }

        @Override
        protected Template38 create() {
            return new Template38(this);
        }

        @Override
        protected void validate(final Template38 template) throws ValidationException {
            // Empty images are meant to fail here, reported under the label "items", and then
            // checkLargeImagePath checks the entries. Both may throw ValidationException.
            ValidationUtils.checkNotEmpty(template.images, "items");
            TemplateUtils.checkLargeImagePath(template.images);
        }

        @Override
        protected Template38.Builder getBuilder() {
            return this;
        }
    }
}
