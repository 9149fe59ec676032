/*
 * Header/footer template whose items are TimedDescriptiveImageItems, each wrapping an ImageItem.
 * Construction and copying are delegated to the base class, and copy() returns a new instance of
 * this class. getImages unwraps each item's image into a new list in item order, so callers get
 * images rather than the timed items.
 */
package com.amazon.firecard.template;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Timed descriptive images with a header and a footer.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
public class TimedDescriptiveHeaderFooterTemplate extends BaseHeaderFooterTemplate<TimedDescriptiveImageItem> {

    protected TimedDescriptiveHeaderFooterTemplate() {
    }

    TimedDescriptiveHeaderFooterTemplate(Builder builder) {
        super(builder);
    }

    TimedDescriptiveHeaderFooterTemplate(TimedDescriptiveHeaderFooterTemplate template) {
        super(template);
    }

    @Override
    public Template copy() {
        return new TimedDescriptiveHeaderFooterTemplate(this);
    }

    @Override
    public List<? extends ImageItem> getImages() {
        // A null item list gives null rather than an empty list, and an item whose image is null
        // adds a null entry.
        if (getItems() == null) {
            return null;
        }
        final List<ImageItem> images = new ArrayList<>();
        for (TimedDescriptiveImageItem item : getItems()) {
            images.add(item.getImageItem());
        }
        return images;
    }

    public abstract static class Builder<T extends BaseHeaderFooterTemplate, B extends BaseHeaderFooterTemplate.Builder>
            extends BaseHeaderFooterTemplate.Builder<T, TimedDescriptiveImageItem, B> {

        public Builder(int templateId, List<TimedDescriptiveImageItem> items, TextItem header, TextItem footer) {
            super(templateId, items, header, footer);
        }
    }
}
