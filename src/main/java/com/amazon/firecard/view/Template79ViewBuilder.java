/*
 * Configures the shared snapping carousel builder for template 79. Both the container layout and
 * the per-item layout are resolved from theme attributes, so a theme can swap them, with the
 * magazine layout and the descriptive image item layout passed as the defaults.
 */
package com.amazon.firecard.view;

import android.view.ViewGroup;

import com.amazon.firecard.view.carousel.CarouselViewBuilder;
import com.amazon.firecard.view.utils.CarouselProperties;
import com.amazon.firecard.view.utils.ThemeUtils;
import com.amazon.firecard.view.widget.CarouselSnappingRecyclerView;

final class Template79ViewBuilder extends CarouselViewBuilder<CarouselSnappingRecyclerView> {

    Template79ViewBuilder(final ViewGroup parent)  {
        super(parent,
                ThemeUtils.getLayout(parent.getContext(), R.attr.template79Layout, R.layout.template_79_magazine),
                ThemeUtils.getLayout(parent.getContext(), R.attr.template79ItemLayout, R.layout.carousel_descriptive_image_view),
                CarouselProperties.TEMPLATE_79);
    }
}
