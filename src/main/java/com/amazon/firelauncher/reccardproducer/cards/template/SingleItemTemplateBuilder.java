/*
 * Base for builders whose template shows one item: both item setters store a single value instead
 * of collecting a list, and subclasses read that value in build.
 */
package com.amazon.firelauncher.reccardproducer.cards.template;

import android.util.Log;

import com.amazon.firecard.utility.FireLog;

import java.util.List;

/**
 * A base template builder that holds a single item
 */
abstract class SingleItemTemplateBuilder<T> extends TemplateBuilderFactory.TemplateBuilder<T> {
    private static final String TAG = FireLog.getTag(TemplateBuilderFactory.class);
    protected T item;

    @SuppressWarnings("unchecked")
    TemplateBuilderFactory.TemplateBuilder withItems(List<T> items) throws Exception {
        // An empty list leaves the item null; with more items only the first is kept, for example
        // [a, b, c] keeps a and logs a warning.
        item = items.isEmpty() ? null : items.get(0);
        if (items.size() > 1 && FireLog.isLoggable(TAG, Log.WARN)) {
            FireLog.w(TAG, "SINGLE ITEM TEMPLATE IS BEING PASSED MORE THAN ONE ITEM");
        }
        return this;
    }

    @SuppressWarnings("unchecked")
    TemplateBuilderFactory.TemplateBuilder withItem(T item) throws Exception {
        // This replaces any earlier item rather than adding, so the last call wins.
        this.item = item;
        return this;
    }

}
