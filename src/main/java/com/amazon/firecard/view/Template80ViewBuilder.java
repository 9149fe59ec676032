package com.amazon.firecard.view;

import android.view.ViewGroup;

import com.amazon.firecard.view.carousel.CarouselViewBuilder;
import com.amazon.firecard.view.utils.CarouselProperties;
import com.amazon.firecard.view.widget.CarouselSnappingRecyclerView;

/**
 * Carousel card that inflates template_80 and uses descriptive image item views, with the template
 * 80 carousel properties.
 */
final class Template80ViewBuilder extends CarouselViewBuilder<CarouselSnappingRecyclerView> {

    Template80ViewBuilder(final ViewGroup parent)  {
        super(parent,
            R.layout.template_80,
            R.layout.carousel_descriptive_image_view,
            CarouselProperties.TEMPLATE_80);
    }

}
