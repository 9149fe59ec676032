package com.amazon.firecard.view.images.extractor;

import android.content.Context;

import androidx.annotation.NonNull;

import com.amazon.firecard.template.Template;

import java.util.List;

/**
 * A common interface for all of the image data extractors.
 */
public interface ImageExtractor {
    /**
     * Returns a list of the data for the images accordingly encapsulated in {@link ImageData}.
     *
     * @param orientation the orientation of the current device
     * @param template a template to extract image data from
     * @param context the {@link Context} of the current view
     * @param tag the name of the template
     * @return a list of {@link ImageData} containing the requested information. empty if there are no images.
     */
    @NonNull
    List<ImageData> getImages (final int orientation,
                               @NonNull final Template template,
                               @NonNull final Context context,
                               final String tag);

    /**
     * Returns the number of images that would be included if {@link #getImages} was called with the same parameters.
     *
     * @param orientation the orientation of the current device
     * @param template a template to extract image data from
     * @param context the {@link Context} of the current view
     * @return the number of images that would be included
     */
    int getImageCount (final int orientation,
                       @NonNull final Template template,
                       @NonNull final Context context);
}
