/*
 * Configures a text-and-image editorial carousel for template 125, giving the shared base the
 * rec-for-you row layout, the tall primary card layout and matching carousel properties.
 */
package com.amazon.firecard.view;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.amazon.firecard.view.carousel.TextualImageEditorialCarouselViewBuilder;
import com.amazon.firecard.view.utils.CarouselProperties;

final class Template125ViewBuilder extends TextualImageEditorialCarouselViewBuilder {
    Template125ViewBuilder(@NonNull final ViewGroup parent) {
        super(
                parent,
                R.layout.template_row_rec_for_you,
                R.layout.carousel_tall_item_primary,
                CarouselProperties.TEMPLATE_125
        );


    }



}
