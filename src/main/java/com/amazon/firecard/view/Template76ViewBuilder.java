/*
 * Builds the Template76 card as a carousel over a snapping recycler view, with fixed card and item
 * layouts rather than theme-resolved ones and TEMPLATE_76 properties.
 */
package com.amazon.firecard.view;

import android.view.ViewGroup;

import com.amazon.firecard.view.carousel.CarouselViewBuilder;
import com.amazon.firecard.view.utils.CarouselProperties;
import com.amazon.firecard.view.widget.CarouselSnappingRecyclerView;

/**
 * Template76 View - extends {@link CarouselViewBuilder} inherits all functionality.
 */
final class Template76ViewBuilder extends CarouselViewBuilder<CarouselSnappingRecyclerView> {
    Template76ViewBuilder(final ViewGroup parent) {
        super(parent, R.layout.template_76, R.layout.carousel_image_item_view,
                CarouselProperties.TEMPLATE_76);
    }
}
