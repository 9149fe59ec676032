package com.amazon.firecard.view.images.extractor;

import android.content.Context;
import android.content.res.Configuration;

import androidx.annotation.NonNull;

import com.amazon.firecard.template.Template;

import java.util.List;

/**
 * An implementation of {@link ImageExtractor} that delegates to a portrait or a landscape extractor depending on the
 * device orientation.
 */
final class StaticTemplateImageExtractor implements ImageExtractor {
    /**
     * Both delegates are built once at construction and reused for every call.
     */
    @NonNull private final ImageExtractor portraitExtractor;
    @NonNull private final ImageExtractor landscapeExtractor;

    /**
     * Constructor
     * @param portraitConfig the configuration for the portrait orientation
     * @param landscapeConfig the configuration for the landscape orientation
     */
    StaticTemplateImageExtractor(@NonNull final TemplateImageExtractor.Config portraitConfig,
                                 @NonNull final TemplateImageExtractor.Config landscapeConfig) {
        this(new TemplateImageExtractor(portraitConfig),
                new TemplateImageExtractor(landscapeConfig));
    }

    /**
     * Constructor taking the extractors directly
     * @param portraitExtractor the extractor which will be used in portrait orientation
     * @param landscapeExtractor the extractor which will be used in landscape orientation
     */
    private StaticTemplateImageExtractor(@NonNull final ImageExtractor portraitExtractor,
                                         @NonNull final ImageExtractor landscapeExtractor) {
        this.portraitExtractor = portraitExtractor;
        this.landscapeExtractor = landscapeExtractor;
    }

    @NonNull
    @Override
    public List<ImageData> getImages(final int orientation,
                                     @NonNull final Template template,
                                     @NonNull final Context context,
                                     final String templateName) {
        // The orientation is passed to the delegate unchanged.
        return getAppropriateExtractor(orientation).getImages(orientation, template, context, templateName);
    }

    @Override
    public int getImageCount(final int orientation,
                             @NonNull final Template template,
                             @NonNull final Context context) {
        // Uses the same selection as getImages, so the count and the images come from the same
        // delegate.
        return getAppropriateExtractor(orientation).getImageCount(orientation, template, context);
    }

    /**
     * Returns the appropriate {@link ImageExtractor} for the given orientation. The extractor is what will be used to
     * calculate the image data for a template.
     * @param orientation the desired orientation
     * @return a non-null extractor that should be used for the given orientation
     */
    @NonNull
    private ImageExtractor getAppropriateExtractor(final int orientation) {
        // Only ORIENTATION_PORTRAIT and ORIENTATION_LANDSCAPE are accepted. ORIENTATION_UNDEFINED
        // or any other value throws, so callers must pass a resolved orientation.
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                return this.portraitExtractor;
            case Configuration.ORIENTATION_LANDSCAPE:
                return this.landscapeExtractor;
            default:
                throw new RuntimeException("Unable to determine device orientation");
        }
    }
}
