/*
 * Configures the shared carousel builder for Template 90 with its own root layout, a wide image
 * item layout and TEMPLATE_90 properties; all behaviour comes from the superclass.
 */
package com.amazon.firecard.view;

import android.view.ViewGroup;

import com.amazon.firecard.view.carousel.PmrCarouselViewBuilder;
import com.amazon.firecard.view.utils.CarouselProperties;

/**
 * ViewBuilder for Template 90.
 */
public class Template90ViewBuilder extends PmrCarouselViewBuilder {

    public Template90ViewBuilder(ViewGroup parent) {
        super(parent, R.layout.template_90, R.layout.pmr_carousel_image_item_view_wide, CarouselProperties.TEMPLATE_90);
    }
}
