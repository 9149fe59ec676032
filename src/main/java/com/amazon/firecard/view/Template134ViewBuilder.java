package com.amazon.firecard.view;

import android.view.ViewGroup;

import com.amazon.firecard.view.carousel.CarouselViewBuilder;
import com.amazon.firecard.view.utils.CarouselProperties;
import com.amazon.firecard.view.widget.CarouselRecyclerView;

/**
 * View builder for a Template 134.
 */
final class Template134ViewBuilder
        extends CarouselViewBuilder<CarouselRecyclerView> {

    /**
     * Initializes a view builder for a Template134View.
     *
     * @param parent The parent of the new view.
     */
    Template134ViewBuilder(ViewGroup parent) {
        // Template 134 uses the provider-header row with image items in a plain carousel.
        super(parent, R.layout.template_row_provider_header, R.layout.carousel_image_item_view, CarouselProperties.TEMPLATE_134);
    }
}
