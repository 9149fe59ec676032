package com.amazon.firecard.view;

import android.view.ViewGroup;

import com.amazon.firecard.view.images.ItemSizes;

/**
 * Slimline view builder for Template73.
 */
final class Template73ViewBuilder extends SlimlineViewBuilder {
    /**
     * Creates template view builder.
     *
     * @param parent the parent {@link ViewGroup}
     */
    Template73ViewBuilder(final ViewGroup parent) {
        // Slimline layout in the Template73 style, with SMALL thumbnails.
        super(parent, 73, R.style.Template73Slimline, ItemSizes.SizeType.SMALL);
    }
}
