/*
 * Specializes the text-editorial header template to plain image items, keeping the header, items,
 * editorial text and link of the base class.
 */
package com.amazon.firecard.template;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.List;

/**
 * Images with a header, an editorial text and a link.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
public class TextEditorialImageHeaderTemplate extends BaseTextEditorialHeaderTemplate<ImageItem> {

    protected TextEditorialImageHeaderTemplate() {
    }

    TextEditorialImageHeaderTemplate(Builder builder) {
        super(builder);
    }

    TextEditorialImageHeaderTemplate(TextEditorialImageHeaderTemplate template) {
        super(template);
    }

    @Override
    public Template copy() {
        // The new instance is created through the base copy constructor.
        return new TextEditorialImageHeaderTemplate(this);
    }

    @Override
    public List<? extends ImageItem> getImages() {
        // The items are the images, so the same list is returned.
        return getItems();
    }

    /**
     * Abstract: subclasses fix the template and builder types and pass their own template id.
     */
    public abstract static class Builder<T extends BaseTextEditorialHeaderTemplate, B extends BaseTextEditorialHeaderTemplate.Builder>
            extends BaseTextEditorialHeaderTemplate.Builder<T, ImageItem, B> {

        public Builder(int templateId, List<ImageItem> items, TextItem header) {
            super(templateId, items, header);
        }
    }
}
