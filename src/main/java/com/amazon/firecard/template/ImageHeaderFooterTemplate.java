/*
 * Defines a template of image items framed by a header and a footer, adding nothing beyond the
 * base class. The Builder forwards the id, items, header and footer, copy() uses the copy
 * constructor, and getImages returns the items list itself. Equality and hashing are inherited
 * unchanged.
 */
package com.amazon.firecard.template;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.List;

/**
 * Images with a header and a footer.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
public class ImageHeaderFooterTemplate extends BaseHeaderFooterTemplate<ImageItem> {

    protected ImageHeaderFooterTemplate() {
    }

    ImageHeaderFooterTemplate(Builder builder) {
        super(builder);
    }

    ImageHeaderFooterTemplate(ImageHeaderFooterTemplate template) {
        super(template);
    }

    @Override
    public Template copy() {
        return new ImageHeaderFooterTemplate(this);
    }

    @Override
    public List<? extends ImageItem> getImages() {
        return getItems();
    }

    public abstract static class Builder<T extends BaseHeaderFooterTemplate, B extends BaseHeaderFooterTemplate.Builder>
            extends BaseHeaderFooterTemplate.Builder<T, ImageItem, B> {

        public Builder(int templateId, List<ImageItem> items, TextItem header, TextItem footer) {
            super(templateId, items, header, footer);
        }
    }
}
