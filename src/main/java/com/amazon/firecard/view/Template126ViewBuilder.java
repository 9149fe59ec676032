/*
 * Configures the same kind of editorial carousel for template 126, pairing the wide rec-for-you
 * row layout with the tall primary card layout and its own carousel properties.
 */
package com.amazon.firecard.view;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.amazon.firecard.view.carousel.TextualImageEditorialCarouselViewBuilder;
import com.amazon.firecard.view.utils.CarouselProperties;

final class Template126ViewBuilder extends TextualImageEditorialCarouselViewBuilder {
    Template126ViewBuilder(@NonNull final ViewGroup parent) {
        super(
                parent,
                R.layout.template_row_rec_for_you_wide,
                R.layout.carousel_tall_item_primary,
                CarouselProperties.TEMPLATE_126
        );


    }



}
