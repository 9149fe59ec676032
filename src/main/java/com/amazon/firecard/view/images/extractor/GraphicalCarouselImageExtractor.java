/*
 * Extends the carousel image list with the editorial image of templates that implement
 * EditorialDisplay. The superclass builds the carousel entries, and this subclass inserts one
 * extra ImageData at the front of that list. The extra entry takes its paths from the LARGE
 * location provider, is sized by a configurable ImageDimensions value and is always marked above
 * the fold.
 */
package com.amazon.firecard.view.images.extractor;

import android.content.Context;

import androidx.annotation.NonNull;

import com.amazon.firecard.template.EditorialDisplay;
import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.Template;

import java.util.List;

/**
 * Build on {@link CarouselImageExtractor} for Graphical Item which requires additional treatment for primary
 * editorial content
 */
public class GraphicalCarouselImageExtractor extends CarouselImageExtractor {
    /**
     * Size used only for the editorial entry. It is set once in the constructor and never changes.
     */
    private ImageDimensions editorialImageDimensions;

    public GraphicalCarouselImageExtractor(final ImageDimensions carouselItemImageDimensions) {
        // Without an explicit size, the editorial image falls back to EDITORIAL_TALL.
        this(carouselItemImageDimensions, ImageDimensions.EDITORIAL_TALL);
    }

    public GraphicalCarouselImageExtractor(final ImageDimensions carouselItemImageDimensions,
                                           final ImageDimensions editorialImageDimensions) {
        super(carouselItemImageDimensions);
        this.editorialImageDimensions = editorialImageDimensions;
    }

    @NonNull
    @Override
    public List<ImageData> getImages(final int orientation,
                                     @NonNull final Template template,
                                     @NonNull final Context context,
                                     final String templateName) {
        // The list from the superclass must accept insertion, because the editorial entry is added
        // into it at index 0 below.
        List<ImageData> imageDataList = super.getImages(orientation, template, context, templateName);
        if (template instanceof EditorialDisplay) {
            final ImageItem editorialImage = ((EditorialDisplay) template).getEditorialItem();
            // LARGE prefers an http path from the large image path and otherwise falls back to the
            // large image location. A null editorial item yields null paths, not an exception.
            final ImageLocationProvider locationProvider = ImageLocationProvider.LARGE;
            // The editorial image always goes first
            imageDataList.add(0, ImageData.obtain(locationProvider.getRemotePath(editorialImage),
                    locationProvider.getLocalPath(editorialImage),
                    editorialImageDimensions.getWidth(context),
                    editorialImageDimensions.getHeight(context),
                    true));
        }

        return imageDataList;
    }
}
