package com.amazon.firecard.view;

import android.view.ViewGroup;

import com.amazon.firecard.view.images.ItemSizes;

/**
 * Slimline view builder for Template71.
 */
final class Template71ViewBuilder extends SlimlineViewBuilder {
    /**
     * Creates template view builder.
     *
     * @param parent the parent {@link ViewGroup}
     */
    Template71ViewBuilder(final ViewGroup parent) {
        // Slimline layout in the Template71 style, with LARGE thumbnails.
        super(parent, 771, R.style.Template71Slimline, ItemSizes.SizeType.LARGE);
    }
}
