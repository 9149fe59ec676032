/*
 * Makes a header-and-footer template whose items are RatedDescriptiveImageItem values. Builders
 * and the copy constructor pass straight to BaseHeaderFooterTemplate, and getImages turns the
 * rated items into plain images for callers that need ImageItem lists.
 */
package com.amazon.firecard.template;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Rated descriptive images with a header and a footer.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
public class RatedDescriptiveHeaderFooterTemplate extends BaseHeaderFooterTemplate<RatedDescriptiveImageItem> {

    protected RatedDescriptiveHeaderFooterTemplate() {
    }

    RatedDescriptiveHeaderFooterTemplate(Builder builder) {
        super(builder);
    }

    RatedDescriptiveHeaderFooterTemplate(RatedDescriptiveHeaderFooterTemplate template) {
        super(template);
    }

    @Override
    public Template copy() {
        return new RatedDescriptiveHeaderFooterTemplate(this);
    }

    /**
     * Returns null, not an empty list, when items is null. Otherwise it builds a fresh list
     * holding each item's main image in item order and drops the rating, so three items give three
     * images, and editing that list leaves the template untouched.
     */
    @Override
    public List<? extends ImageItem> getImages() {
        if (getItems() == null) {
            return null;
        }
        final List<ImageItem> images = new ArrayList<>();
        for (RatedDescriptiveImageItem item : getItems()) {
            images.add(item.getMainItem());
        }
        return images;
    }

    /**
     * The builder is abstract and generic, so a concrete subclass fixes the template type and its
     * own builder type. It only forwards the template id, items, header and footer to the base
     * builder.
     */
    public abstract static class Builder<T extends BaseHeaderFooterTemplate, B extends BaseHeaderFooterTemplate.Builder>
            extends BaseHeaderFooterTemplate.Builder<T, RatedDescriptiveImageItem, B> {

        public Builder(int templateId, List<RatedDescriptiveImageItem> items, TextItem header, TextItem footer) {
            super(templateId, items, header, footer);
        }
    }
}
