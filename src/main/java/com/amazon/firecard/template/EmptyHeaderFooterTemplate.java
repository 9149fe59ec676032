/*
 * Defines a header-and-footer template that starts with an empty item list. Its Builder passes
 * Collections.emptyList() to the base builder together with the id, header and footer, and
 * getImages always reports no images.
 */
package com.amazon.firecard.template;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Collections;
import java.util.List;

/**
 * A header and a footer with no content of their own.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
public class EmptyHeaderFooterTemplate extends BaseHeaderFooterTemplate<Item> {

    protected EmptyHeaderFooterTemplate() {
    }

    EmptyHeaderFooterTemplate(Builder builder) {
        super(builder);
    }

    EmptyHeaderFooterTemplate(EmptyHeaderFooterTemplate template) {
        super(template);
    }

    @Override
    public Template copy() {
        return new EmptyHeaderFooterTemplate(this);
    }

    @Override
    public List<? extends ImageItem> getImages() {
        return Collections.<ImageItem>emptyList();
    }

    public abstract static class Builder<T extends BaseHeaderFooterTemplate, B extends BaseHeaderFooterTemplate.Builder>
            extends BaseHeaderFooterTemplate.Builder<T, Item, B> {

        public Builder(int templateId, TextItem header, TextItem footer) {
            // Collections.emptyList() is shared and immutable, so a template from this builder
            // starts with no items of its own.
            super(templateId, Collections.<Item>emptyList(), header, footer);
        }
    }
}
