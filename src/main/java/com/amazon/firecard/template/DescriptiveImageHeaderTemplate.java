/*
 * Holds a header and a list of DescriptiveImageItem entries, and BaseHeaderTemplate keeps the
 * fields. The nested Builder is abstract, so a subclass has to fix the template and builder types
 * and create the instance.
 */
package com.amazon.firecard.template;

import java.util.List;

/**
 * A header template that displays a list of descriptive image items below the header.
 */
@SuppressWarnings("unused")
public class DescriptiveImageHeaderTemplate extends BaseHeaderTemplate<DescriptiveImageItem> {

    // Default constructor for deserialization
    protected DescriptiveImageHeaderTemplate() {
        super();
    }

    DescriptiveImageHeaderTemplate(Builder builder) {
        super(builder);
    }

    DescriptiveImageHeaderTemplate(DescriptiveImageHeaderTemplate template) {
        super(template);
    }

    @Override
    public Template copy() {
        // Goes through the copy constructor, which passes the whole source on to
        // BaseHeaderTemplate.
        return new DescriptiveImageHeaderTemplate(this);
    }

    @Override
    public List<? extends ImageItem> getImages() {
        // The items double as the image list because DescriptiveImageItem extends ImageItem.
        return getItems();
    }

    public abstract static class Builder<T extends DescriptiveImageHeaderTemplate,
            B extends Builder>
            extends BaseHeaderTemplate.Builder<T, DescriptiveImageItem, B> {
        public Builder(int templateId, List<DescriptiveImageItem> items, TextItem header) {
            super(templateId, items, header);
        }
    }
}
