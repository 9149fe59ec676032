/*
 * Builds a Template 143 carousel row from a provider-header row layout, a tall two-line primary
 * item layout and the TEMPLATE_143 carousel properties.
 */
package com.amazon.firecard.view;

import android.view.ViewGroup;

import com.amazon.firecard.view.carousel.CarouselViewBuilder;
import com.amazon.firecard.view.utils.CarouselProperties;
import com.amazon.firecard.view.widget.CarouselRecyclerView;

final class Template143ViewBuilder
        extends CarouselViewBuilder<CarouselRecyclerView> {
    Template143ViewBuilder(ViewGroup parent) {
        super(parent, R.layout.template_row_provider_header, R.layout.carousel_tall_2l_item_primary, CarouselProperties.TEMPLATE_143);
    }
}
