/*
 * Configures the shared carousel builder for Template 91, getting root and item layouts from
 * ThemeUtils.getLayout with a theme attribute and a layout resource for each, plus TEMPLATE_91
 * properties.
 */
package com.amazon.firecard.view;

import android.view.ViewGroup;

import com.amazon.firecard.view.carousel.PmrCarouselViewBuilder;
import com.amazon.firecard.view.utils.CarouselProperties;
import com.amazon.firecard.view.utils.ThemeUtils;

public class Template91ViewBuilder extends PmrCarouselViewBuilder {

    public Template91ViewBuilder(ViewGroup parent) {
        super(parent,
              ThemeUtils.getLayout(parent.getContext(), R.attr.template91Layout, R.layout.template_91_magazine),
              ThemeUtils.getLayout(parent.getContext(), R.attr.template91ItemLayout, R.layout.carousel_image_item_view),
              CarouselProperties.TEMPLATE_91);
    }
}
