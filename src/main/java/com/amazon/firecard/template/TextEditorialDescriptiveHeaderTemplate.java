/*
 * Specializes the text-editorial header template to descriptive image items, inheriting the
 * header, items, editorial text and link from the base class.
 */
package com.amazon.firecard.template;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.List;

/**
 * Descriptive images with a header, an editorial text and a link.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
public class TextEditorialDescriptiveHeaderTemplate extends BaseTextEditorialHeaderTemplate<DescriptiveImageItem> {

    protected TextEditorialDescriptiveHeaderTemplate() {
    }

    TextEditorialDescriptiveHeaderTemplate(Builder builder) {
        super(builder);
    }

    TextEditorialDescriptiveHeaderTemplate(TextEditorialDescriptiveHeaderTemplate template) {
        super(template);
    }

    @Override
    public Template copy() {
        // The copy goes through the base copy constructor.
        return new TextEditorialDescriptiveHeaderTemplate(this);
    }

    @Override
    public List<? extends ImageItem> getImages() {
        // The descriptive items are themselves the images, so the item list is returned as is.
        return getItems();
    }

    /**
     * Abstract, so concrete builders supply the template type, the builder type and the template
     * id they pass up.
     */
    public abstract static class Builder<T extends BaseTextEditorialHeaderTemplate, B extends BaseTextEditorialHeaderTemplate.Builder>
            extends BaseTextEditorialHeaderTemplate.Builder<T, DescriptiveImageItem, B> {

        public Builder(int templateId, List<DescriptiveImageItem> items, TextItem header) {
            super(templateId, items, header);
        }
    }
}
