/*
 * Stores a card made of descriptive image items under a header, and adds an editorial image and an
 * optional background color to what BaseHeaderTemplate keeps. Values come from a builder subclass.
 * copy goes through the copy constructor, and equals and hashCode extend the parent's versions
 * with the two added fields.
 */
package com.amazon.firecard.template;

import com.amazon.firecard.template.utils.CopyUtils;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.List;
import java.util.Objects;

/**
 * Descriptive images with an editorial image and a header.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
public class EditorialDescriptiveHeaderTemplate extends BaseHeaderTemplate<DescriptiveImageItem> implements EditorialDisplay {

    private ImageItem editorialItem;
    private Integer backgroundColor;

    /**
     * Jackson calls this constructor and fills the fields afterwards, so both fields start out
     * null.
     */
    protected EditorialDescriptiveHeaderTemplate() {
    }

    EditorialDescriptiveHeaderTemplate(Builder builder) {
        super(builder);
        this.editorialItem = CopyUtils.copy(builder.editorialItem);
        this.backgroundColor = builder.backgroundColor;
    }

    EditorialDescriptiveHeaderTemplate(EditorialDescriptiveHeaderTemplate template) {
        super(template);
        // The image is copied through CopyUtils, while the immutable Integer color is shared.
        this.editorialItem = CopyUtils.copy(template.editorialItem);
        this.backgroundColor = template.backgroundColor;
    }

    @Override
    public Template copy() {
        return new EditorialDescriptiveHeaderTemplate(this);
    }

    @Override
    public List<? extends ImageItem> getImages() {
        // Returns the same list object as getItems, so changes to the items show up here too.
        return getItems();
    }

    @Override
    public ImageItem getEditorialItem() {
        return editorialItem;
    }

    @Override
    public Integer getBackgroundColor() {
        return backgroundColor;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }
        // The cast relies on super.equals having returned false for null or for an object of
        // another class, because no class check is made here.
        EditorialDescriptiveHeaderTemplate that = (EditorialDescriptiveHeaderTemplate) obj;
        return Objects.equals(editorialItem, that.editorialItem)
                && Objects.equals(backgroundColor, that.backgroundColor);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // With both fields null, Objects.hashCode gives 0 for each, so the result is the parent's
        // hash times 961 (31 × 31).
        result = 31 * result + Objects.hashCode(editorialItem);
        result = 31 * result + Objects.hashCode(backgroundColor);
        return result;
    }

    public abstract static class Builder<T extends BaseHeaderTemplate, B extends BaseHeaderTemplate.Builder>
            extends BaseHeaderTemplate.Builder<T, DescriptiveImageItem, B> {

        private final ImageItem editorialItem;
        private Integer backgroundColor;

        public Builder(int templateId, ImageItem editorialItem, List<DescriptiveImageItem> items, TextItem header) {
            super(templateId, items, header);
            this.editorialItem = editorialItem;
        }

        /**
         * Returns this builder for chaining. Passing null leaves the template without a background
         * color.
         */
        public Builder<T, B> withBackgroundColor(Integer color) {
            this.backgroundColor = color;
            return this;
        }
    }
}
