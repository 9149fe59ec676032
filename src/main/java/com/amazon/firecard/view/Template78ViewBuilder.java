/*
 * Configures the shared carousel builder for template 78: the template_78 layout hosts a snapping
 * recycler view, each item is inflated from the plain image item layout, and the TEMPLATE_78
 * carousel properties apply.
 */
package com.amazon.firecard.view;

import android.view.ViewGroup;

import com.amazon.firecard.view.carousel.CarouselViewBuilder;
import com.amazon.firecard.view.utils.CarouselProperties;
import com.amazon.firecard.view.widget.CarouselSnappingRecyclerView;

final class Template78ViewBuilder extends CarouselViewBuilder<CarouselSnappingRecyclerView> {

    Template78ViewBuilder(final ViewGroup parent)  {
        super(parent,
            R.layout.template_78,
            R.layout.carousel_image_item_view,
            CarouselProperties.TEMPLATE_78);
    }

}
