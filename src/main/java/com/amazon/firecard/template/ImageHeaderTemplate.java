/*
 * Defines a template of image items under a header, with no fields of its own. The Builder
 * forwards the id, items and header to the base builder, copy() goes through the copy constructor,
 * and getImages returns the items list unchanged, including null.
 */
package com.amazon.firecard.template;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.List;

/**
 * Images with a header.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
public class ImageHeaderTemplate extends BaseHeaderTemplate<ImageItem> {

    protected ImageHeaderTemplate() {
    }

    ImageHeaderTemplate(Builder builder) {
        super(builder);
    }

    ImageHeaderTemplate(ImageHeaderTemplate template) {
        super(template);
    }

    @Override
    public Template copy() {
        return new ImageHeaderTemplate(this);
    }

    @Override
    public List<? extends ImageItem> getImages() {
        return getItems();
    }

    public abstract static class Builder<T extends BaseHeaderTemplate, B extends BaseHeaderTemplate.Builder>
            extends BaseHeaderTemplate.Builder<T, ImageItem, B> {

        public Builder(int templateId, List<ImageItem> items, TextItem header) {
            super(templateId, items, header);
        }
    }
}
