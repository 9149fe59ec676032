package com.amazon.firelauncher.reccardproducer.cards.template;

import java.util.LinkedList;
import java.util.List;

/**
 * A base template builder that collects any number of items
 * @param <T> The Item type for this template
 */
abstract class MultiItemTemplateBuilder<T> extends TemplateBuilderFactory.TemplateBuilder<T> {
    /**
     * Items accumulate across withItems and withItem calls in call order. Nothing in this class
     * clears them.
     */
    protected List<T> items = new LinkedList<T>();

    @SuppressWarnings("unchecked")
    TemplateBuilderFactory.TemplateBuilder withItems(List<T> items) throws Exception {
        // Appends to the existing items; a null list throws a NullPointerException.
        this.items.addAll(items);
        return this;
    }

    @SuppressWarnings("unchecked")
    TemplateBuilderFactory.TemplateBuilder withItem(T item) throws Exception {
        this.items.add(item);
        return this;
    }

}
