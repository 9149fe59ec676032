package com.amazon.firecard.view;

import android.view.ViewGroup;

import com.amazon.firecard.view.carousel.GraphicalCarouselViewBuilder;
import com.amazon.firecard.view.utils.CarouselProperties;
import com.amazon.firecard.view.utils.ThemeUtils;

final class Template81ViewBuilder extends GraphicalCarouselViewBuilder {

    Template81ViewBuilder(final ViewGroup parent)  {
        // A theme attribute can override the card layout. The item views always use the plain
        // image item layout.
        super(parent,
            ThemeUtils.getLayout(parent.getContext(), R.attr.template81Layout, R.layout.template_81_magazine),
            R.layout.carousel_image_item_view,
            CarouselProperties.TEMPLATE_81);
    }

}
