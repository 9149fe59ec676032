/*
 * Defines a header-only template whose Builder supplies an empty item list along with the id and
 * header. getImages returns an empty list whatever the items hold, and copy() goes through the
 * copy constructor.
 */
package com.amazon.firecard.template;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Collections;
import java.util.List;

/**
 * A header with no content of its own; its items (other templates) are added by copying.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
public class EmptyHeaderTemplate extends BaseHeaderTemplate<Item> {

    protected EmptyHeaderTemplate() {
    }

    EmptyHeaderTemplate(Builder builder) {
        super(builder);
    }

    EmptyHeaderTemplate(EmptyHeaderTemplate template) {
        super(template);
    }

    @Override
    public Template copy() {
        return new EmptyHeaderTemplate(this);
    }

    @Override
    public List<? extends ImageItem> getImages() {
        return Collections.<ImageItem>emptyList();
    }

    /**
     * Unlike the sibling builders, T here is bounded by EmptyHeaderTemplate itself rather than by
     * the base header template class.
     */
    public abstract static class Builder<T extends EmptyHeaderTemplate, B extends EmptyHeaderTemplate.Builder>
            extends BaseHeaderTemplate.Builder<T, Item, B> {

        public Builder(int templateId, TextItem header) {
            super(templateId, Collections.<Item>emptyList(), header);
        }
    }
}
