/*
 * Wraps a header aggregate template so that removing an item edits childItems directly and copies
 * keep this wrapper type.
 */
package com.amazon.firelauncher.templatedatasources;

import androidx.annotation.NonNull;

import com.amazon.firecard.template.BaseItemTemplate;
import com.amazon.firecard.template.Item;

/**
 * This class wraps a Dali header aggregate card template.
 */
public class DaliHeaderAggregateCardTemplateWrapper extends WrapperHeaderAggregateCardTemplate {
    public DaliHeaderAggregateCardTemplateWrapper(final WrapperHeaderAggregateCardTemplate wrapped) {
        super(wrapped);
    }

    @Override
    public boolean removeItem(@NonNull final Item item) {
        return this.childItems.remove(item);
    }

    @NonNull
    @Override
    public BaseItemTemplate<? extends Item> copy() {
        // The superclass copy must return a WrapperHeaderAggregateCardTemplate, otherwise this
        // cast throws.
        return new DaliHeaderAggregateCardTemplateWrapper((WrapperHeaderAggregateCardTemplate) super.copy());
    }
}
