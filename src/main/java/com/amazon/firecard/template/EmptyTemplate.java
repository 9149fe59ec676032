/*
 * Defines an item template with no header or footer. Its Builder needs only the template id and
 * hands an empty item list to the base builder, and getImages returns an empty list regardless of
 * the items.
 */
package com.amazon.firecard.template;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Collections;
import java.util.List;

/**
 * A template with no content of its own; its items (other templates) are added by copying.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
public class EmptyTemplate extends BaseItemTemplate<Item> {

    protected EmptyTemplate() {
    }

    EmptyTemplate(Builder builder) {
        super(builder);
    }

    EmptyTemplate(EmptyTemplate template) {
        super(template);
    }

    @Override
    public Template copy() {
        return new EmptyTemplate(this);
    }

    @Override
    public List<? extends ImageItem> getImages() {
        // Returns the shared immutable empty list rather than the items, so any items present are
        // never reported as images.
        return Collections.<ImageItem>emptyList();
    }

    public abstract static class Builder<T extends BaseItemTemplate, B extends BaseItemTemplate.Builder>
            extends BaseItemTemplate.Builder<T, Item, B> {

        public Builder(int templateId) {
            super(templateId, Collections.<Item>emptyList());
        }
    }
}
