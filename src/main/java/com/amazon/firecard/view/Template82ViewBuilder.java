package com.amazon.firecard.view;

import android.view.ViewGroup;

import com.amazon.firecard.view.carousel.GraphicalCarouselViewBuilder;
import com.amazon.firecard.view.utils.CarouselProperties;

final class Template82ViewBuilder extends GraphicalCarouselViewBuilder {

    /**
     * Shares template 81's card layout, item layout and carousel properties; only the class
     * differs.
     */
    Template82ViewBuilder(final ViewGroup parent)  {
        super(parent,
            R.layout.template_81,
            R.layout.carousel_image_item_view,
            CarouselProperties.TEMPLATE_81);
    }

}
