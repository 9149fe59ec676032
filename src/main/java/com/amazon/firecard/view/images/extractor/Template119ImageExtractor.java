/*
 * Builds the image list for Template119 templates in a fixed order: main image, logo image, then
 * the background image when one exists. All three entries resolve their paths through the LARGE
 * location provider and are marked above the fold. Each entry gets its own ImageDimensions
 * constant. Orientation and template name do not affect the result.
 */
package com.amazon.firecard.view.images.extractor;

import android.content.Context;

import androidx.annotation.NonNull;

import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.Template119;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A template extractor for Template 119.
 * Returns a collection of 2-3 images: main upsell image , logo image and optionally background image
 * Refer {@link Template119} for more details
 */
public class Template119ImageExtractor implements ImageExtractor {
    private static final String TAG = FireLog.getTag(Template119ImageExtractor.class);

    @NonNull
    @Override
    public List<ImageData> getImages(final int orientation,
            @NonNull final Template template,
            @NonNull final Context context,
            final String templateName) {
        // For any other template type, the warning goes through RuntimeUtils.warnOrDie, and if
        // that returns, an immutable empty list is returned, so callers must not add to it.
        if (!(template instanceof Template119)) {
            RuntimeUtils.warnOrDie(TAG, "Unsupported template, cannot get images");
            return Collections.emptyList();
        }

        final Template119 template119 = (Template119) template;
        // Unlike the empty-list case, this list is mutable, and its entries come from the
        // ImageData pool for the caller to recycle.
        final List<ImageData> imageDataList = new ArrayList<>();
        final ImageLocationProvider locationProvider = ImageLocationProvider.LARGE;

        final ImageDimensions mainImageDimensions = ImageDimensions.TEMPLATE_119_PRIME_UPSELL_IMAGE;
        // The main and logo entries are added even when their image items are null; LARGE then
        // returns null paths, so the entry carries only the size.
        imageDataList.add(ImageData.obtain(locationProvider.getRemotePath(template119.getMainImage()),
                locationProvider.getLocalPath(template119.getMainImage()),
                mainImageDimensions.getWidth(context),
                mainImageDimensions.getHeight(context),
                true));

        final ImageDimensions logoImageDimensions = ImageDimensions.TEMPLATE_119_PRIME_LOGO_IMAGE;
        imageDataList.add(ImageData.obtain(locationProvider.getRemotePath(template119.getLogoImage()),
                locationProvider.getLocalPath(template119.getLogoImage()),
                logoImageDimensions.getWidth(context),
                logoImageDimensions.getHeight(context),
                true));

        // Only the background is optional. With a background the result has three entries, and
        // without one it has two.
        if (template119.getBackgroundImage() != null) {
            final ImageDimensions backgroundImageDimensions = ImageDimensions.TEMPLATE_119_PRIME_UPSELL_BACKGROUND;
            imageDataList.add(ImageData.obtain(locationProvider.getRemotePath(template119.getBackgroundImage()),
                    locationProvider.getLocalPath(template119.getBackgroundImage()),
                    backgroundImageDimensions.getWidth(context),
                    backgroundImageDimensions.getHeight(context),
                    true));
        }

        return imageDataList;
    }

    @Override
    public int getImageCount(final int orientation,
            @NonNull final Template template,
            @NonNull final Context context) {
        // The count is taken from template.getImages(), not from the main, logo and background
        // getters that getImages reads, so the two methods follow different sources.
        return template.getImages().size();
    }
}
