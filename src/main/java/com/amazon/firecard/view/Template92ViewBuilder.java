/*
 * Configures the shared carousel builder for Template 92 with fixed root and item layouts and
 * TEMPLATE_92 carousel properties.
 */
package com.amazon.firecard.view;

import android.view.ViewGroup;

import com.amazon.firecard.view.carousel.PmrCarouselViewBuilder;
import com.amazon.firecard.view.utils.CarouselProperties;

public class Template92ViewBuilder extends PmrCarouselViewBuilder {

    public Template92ViewBuilder(ViewGroup parent) {
        super(parent, R.layout.template_92, R.layout.carousel_image_item_view, CarouselProperties.TEMPLATE_92);
    }

}
