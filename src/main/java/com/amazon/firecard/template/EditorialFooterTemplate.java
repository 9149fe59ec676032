/*
 * Stores a card made of plain image items above a footer, and adds an editorial image and an
 * optional background color to what BaseFooterTemplate keeps. A builder subclass fills the fields
 * once. copy goes through the copy constructor, and equals and hashCode extend the parent's
 * versions with the two added fields.
 */
package com.amazon.firecard.template;

import com.amazon.firecard.template.utils.CopyUtils;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.List;
import java.util.Objects;

/**
 * Images with an editorial image and a footer.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
public class EditorialFooterTemplate extends BaseFooterTemplate<ImageItem> implements EditorialDisplay {

    private ImageItem editorialItem;
    private Integer backgroundColor;

    /**
     * Jackson creates the object through this constructor and then fills it, so both fields are
     * null until then.
     */
    protected EditorialFooterTemplate() {
    }

    EditorialFooterTemplate(Builder builder) {
        super(builder);
        // Only the image is passed through CopyUtils.copy. The Integer color is immutable and is
        // assigned directly.
        this.editorialItem = CopyUtils.copy(builder.editorialItem);
        this.backgroundColor = builder.backgroundColor;
    }

    EditorialFooterTemplate(EditorialFooterTemplate template) {
        super(template);
        this.editorialItem = CopyUtils.copy(template.editorialItem);
        this.backgroundColor = template.backgroundColor;
    }

    @Override
    public Template copy() {
        return new EditorialFooterTemplate(this);
    }

    @Override
    public List<? extends ImageItem> getImages() {
        // Returns the same list object as getItems.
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
        // The cast depends on super.equals having returned false for null or for an object of
        // another class, because this method makes no class check of its own.
        EditorialFooterTemplate that = (EditorialFooterTemplate) obj;
        return Objects.equals(editorialItem, that.editorialItem)
                && Objects.equals(backgroundColor, that.backgroundColor);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + Objects.hashCode(editorialItem);
        result = 31 * result + Objects.hashCode(backgroundColor);
        return result;
    }

    public abstract static class Builder<T extends BaseFooterTemplate, B extends BaseFooterTemplate.Builder>
            extends BaseFooterTemplate.Builder<T, ImageItem, B> {

        private final ImageItem editorialItem;
        private Integer backgroundColor;

        /**
         * The editorial item can be set only here. The color is optional and can be set later with
         * withBackgroundColor.
         */
        public Builder(int templateId, ImageItem editorialItem, List<ImageItem> items, TextItem footer) {
            super(templateId, items, footer);
            this.editorialItem = editorialItem;
        }

        public Builder<T, B> withBackgroundColor(Integer color) {
            this.backgroundColor = color;
            return this;
        }
    }
}
