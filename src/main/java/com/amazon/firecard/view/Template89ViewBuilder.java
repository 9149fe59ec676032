/*
 * Sets up a PmrCarouselViewBuilder with a fixed card layout, a tall image item layout and the
 * TEMPLATE_89 carousel properties, adding no behaviour of its own.
 */
package com.amazon.firecard.view;

import android.view.ViewGroup;

import com.amazon.firecard.view.carousel.PmrCarouselViewBuilder;
import com.amazon.firecard.view.utils.CarouselProperties;

public class Template89ViewBuilder extends PmrCarouselViewBuilder {
    public Template89ViewBuilder(ViewGroup parent) {
        super(
                parent,
                R.layout.template_89,
                R.layout.pmr_carousel_image_item_view_tall,
                CarouselProperties.TEMPLATE_89
        );
    }
}
