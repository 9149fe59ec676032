/*
 * Produces at most one image request: the section header icon for a template that is a
 * SectionInfo. The icon's path is built by SectionIconUriBuilder from the producer id and card id,
 * and the image is square, sized by section_header_icon_size. Any other template yields an empty
 * list, and getImageCount matches this by returning 1 or 0.
 */
package com.amazon.firecard.view.images.extractor;

import android.content.Context;
import android.util.Log;

import com.amazon.firecard.template.Template;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.view.R;
import com.amazon.firecard.view.library.SectionInfo;
import com.amazon.firecard.view.utils.SectionIconUriBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Extract the section header icon image from {@link com.amazon.firecard.view.library.SectionInfo}.
 */

public class Template96_135ImageExtractor implements ImageExtractor {
    private static final String TAG = FireLog.getTag(Template96_135ImageExtractor.class);

    @Override
    public List<ImageData> getImages(final int orientation,
                                     final Template template,
                                     final Context context,
                                     final String lessLoader) {
        List<ImageData> images = new ArrayList<>();
        // Templates that are not SectionInfo are ignored silently, with no warnOrDie call as in
        // the other extractors.
        if (template instanceof SectionInfo) {
            SectionInfo sectionInfo = ((SectionInfo) template);
            String producerId = sectionInfo.getProducerId();
            String cardId = sectionInfo.getCardId();

            String imagePath = SectionIconUriBuilder.buildImagePathForCard(producerId, cardId);
            int imageSize = context.getResources().getDimensionPixelSize(R.dimen.section_header_icon_size);
            // Only the built remote path is passed, with null as the local path; the one dimension
            // serves as both width and height, and the icon is always above the fold.
            ImageData imageData = ImageData.obtain(imagePath, null, imageSize, imageSize, true);
            // The guard keeps String.format from running unless debug logging is enabled.
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, String.format("Icon data for producer %s, card id %s is %s",
                        producerId, cardId, imageData));
            }
            images.add(imageData);
        }
        return images;
    }

    @Override
    public int getImageCount(int orientation, Template template, Context context) {
        // This must stay in step with the instanceof check in getImages so the count and the list
        // size agree.
        return (template instanceof SectionInfo) ? 1 : 0;
    }
}
