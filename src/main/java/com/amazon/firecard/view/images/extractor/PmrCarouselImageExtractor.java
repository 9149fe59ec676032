/*
 * Extends the carousel image list with an app icon drawn from the editorial item of
 * EditorialDisplay templates. The superclass produces the carousel entries, and this subclass
 * inserts one ImageData at index 0. That entry takes its paths from the LARGE location provider,
 * uses the fixed PMR_APP_ICON size and is marked above the fold. Templates that do not implement
 * EditorialDisplay get the superclass list unchanged.
 */
package com.amazon.firecard.view.images.extractor;

import android.content.Context;

import androidx.annotation.NonNull;

import com.amazon.firecard.template.EditorialDisplay;
import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.Template;

import java.util.List;

/**
 * Build on {@link CarouselImageExtractor} with addition of the app icon image which can be accessed from
 * {@link EditorialDisplay#getEditorialItem()}
 */
public class PmrCarouselImageExtractor extends CarouselImageExtractor {
    public PmrCarouselImageExtractor(final ImageDimensions carouselItemImageDimensions) {
        super(carouselItemImageDimensions);
    }

    @NonNull
    @Override
    public List<ImageData> getImages(final int orientation,
                                     @NonNull final Template template,
                                     @NonNull final Context context,
                                     final String templateName) {
        // The returned list must accept insertion, since the icon entry is added into it at index
        // 0.
        List<ImageData> imageDataList = super.getImages(orientation, template, context, templateName);
        if (template instanceof EditorialDisplay) {
            final ImageItem appIconImage = ((EditorialDisplay) template).getEditorialItem();
            final ImageLocationProvider locationProvider = ImageLocationProvider.LARGE;
            // If the editorial item is null, LARGE returns null for both paths, and a pooled entry
            // is still added with those nulls.
            final String remotePath = locationProvider.getRemotePath(appIconImage);
            final String localPath = locationProvider.getLocalPath(appIconImage);
            // Unlike the graphical variant, the icon size is fixed here and cannot be set through
            // the constructor.
            final ImageDimensions appIconDimensions = ImageDimensions.PMR_APP_ICON;
            // The app icon always goes first
            imageDataList.add(0, ImageData.obtain(remotePath, localPath,
                    appIconDimensions.getWidth(context),
                    appIconDimensions.getHeight(context),
                    true));
        }

        return imageDataList;
    }
}
