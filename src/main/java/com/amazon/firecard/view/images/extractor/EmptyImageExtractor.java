/*
 * Serves templates that load no images: getImageCount always returns 0 and getImages always
 * returns an empty list, whatever position, template, context or tag is passed.
 */
package com.amazon.firecard.view.images.extractor;

import android.content.Context;

import com.amazon.firecard.template.Template;

import java.util.Collections;
import java.util.List;

/**
 * Image extractor that extracts no images from a template.
 */
public class EmptyImageExtractor implements ImageExtractor {
    public EmptyImageExtractor() { }

    @Override
    public int getImageCount(final int position, final Template template, final Context context) {
        return 0;
    }

    @Override
    public List<ImageData> getImages(final int position, final Template template,
                                     final Context context, final String templateTag) {
        // This is the shared immutable empty list, so callers must not add to it.
        return Collections.emptyList();
    }
}
