/*
 * Configures a carousel view builder by passing the parent, two layout resources and the
 * TEMPLATE_120 carousel properties to CarouselViewBuilder, adding no behavior of its own.
 */
package com.amazon.firecard.view;

import android.view.ViewGroup;

import com.amazon.firecard.view.carousel.CarouselViewBuilder;
import com.amazon.firecard.view.utils.CarouselProperties;
import com.amazon.firecard.view.widget.CarouselRecyclerView;

/**
 * A ViewBuilder for {@link Template120}.
 */
final class Template120ViewBuilder extends CarouselViewBuilder<CarouselRecyclerView> {

    /**
     * Package-private, so only code in this package can construct it; the parent is handed
     * unchanged to the superclass.
     */
    Template120ViewBuilder(ViewGroup parent) {
        super(parent, R.layout.template_row_for_you, R.layout.carousel_square_2l_item_primary,
                CarouselProperties.TEMPLATE_120);
    }
}
