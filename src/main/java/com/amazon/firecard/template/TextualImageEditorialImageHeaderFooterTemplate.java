/*
 * Fixes the item type of the editorial header/footer template to ImageItem, so the items are
 * themselves the images and getImages returns the base class's item list without building a new
 * one. Construction and copying are passed straight to the base class, and copy() returns a new
 * instance of this class made from the current one. The abstract builder only pins the item type;
 * it adds no fields of its own.
 */
package com.amazon.firecard.template;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.List;

/**
 * Images with a header, a footer, an editorial text, a link and an editorial image.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
public class TextualImageEditorialImageHeaderFooterTemplate extends BaseTextualImageEditorialHeaderFooterTemplate<ImageItem> {

    protected TextualImageEditorialImageHeaderFooterTemplate() {
    }

    TextualImageEditorialImageHeaderFooterTemplate(Builder builder) {
        super(builder);
    }

    TextualImageEditorialImageHeaderFooterTemplate(TextualImageEditorialImageHeaderFooterTemplate template) {
        super(template);
    }

    @Override
    public Template copy() {
        return new TextualImageEditorialImageHeaderFooterTemplate(this);
    }

    @Override
    public List<? extends ImageItem> getImages() {
        return getItems();
    }

    public abstract static class Builder<T extends BaseTextualImageEditorialHeaderFooterTemplate, B extends BaseTextualImageEditorialHeaderFooterTemplate.Builder>
            extends BaseTextualImageEditorialHeaderFooterTemplate.Builder<T, ImageItem, B> {

        public Builder(int templateId, List<ImageItem> items, TextItem header, TextItem footer, String editorialText, TextItem link) {
            super(templateId, items, header, footer, editorialText, link);
        }
    }
}
