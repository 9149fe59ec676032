package com.amazon.firecard.view;

import android.view.ViewGroup;

import com.amazon.firecard.view.images.ItemSizes;

/**
 * Slimline view builder for Template72.
 */
final class Template72ViewBuilder extends SlimlineViewBuilder {
    /**
     * Creates template view builder.
     *
     * @param parent the parent {@link ViewGroup}
     */
    Template72ViewBuilder(final ViewGroup parent) {
        // Slimline layout in the Template72 style, with LARGE thumbnails.
        super(parent, 72, R.style.Template72Slimline, ItemSizes.SizeType.LARGE);
    }
}
