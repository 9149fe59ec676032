/*
 * Builds the Template75 card as a carousel over a CarouselRecyclerView with TEMPLATE_75
 * properties; all behavior comes from CarouselViewBuilder.
 */
package com.amazon.firecard.view;

import android.view.ViewGroup;

import com.amazon.firecard.view.carousel.CarouselViewBuilder;
import com.amazon.firecard.view.utils.CarouselProperties;
import com.amazon.firecard.view.utils.ThemeUtils;
import com.amazon.firecard.view.widget.CarouselRecyclerView;

/**
 * Template75 View - extends {@link CarouselViewBuilder} inherits all functionality.
 */
final class Template75ViewBuilder extends CarouselViewBuilder<CarouselRecyclerView> {
    /**
     * Both the card and item layouts are read from theme attributes through ThemeUtils.getLayout,
     * each with a default layout resource.
     */
    Template75ViewBuilder(final ViewGroup parent) {
        super(parent, ThemeUtils.getLayout(parent.getContext(),
                R.attr.template75Layout, R.layout.template_75_magazine),
                ThemeUtils.getLayout(parent.getContext(),
                R.attr.template75ItemLayout, R.layout.carousel_image_item_view),
                CarouselProperties.TEMPLATE_75);
    }
}
