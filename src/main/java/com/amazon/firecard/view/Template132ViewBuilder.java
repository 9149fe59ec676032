package com.amazon.firecard.view;

import android.view.ViewGroup;

import com.amazon.firecard.view.carousel.CarouselViewBuilder;
import com.amazon.firecard.view.utils.CarouselProperties;
import com.amazon.firecard.view.widget.CarouselSnappingRecyclerView;

/**
 * View builder for a Template 132.
 */
final class Template132ViewBuilder
        extends CarouselViewBuilder<CarouselSnappingRecyclerView> {

    /**
     * @param parent The parent of the new view.
     */
    Template132ViewBuilder(ViewGroup parent) {
        // Template 132 uses the snapping carousel widget with the for-you row and tall metadata
        // item layouts.
        super(parent, R.layout.template_row_for_you, R.layout.carousel_tall_metadata_item, CarouselProperties.TEMPLATE_132);
    }
}
