/*
 * Lays Template24 images into a row of column slots. A WIDE aspect-ratio hint takes two columns
 * and uses L6W dimensions; any other hint takes one column with P3W. getImages requests every
 * non-null image and marks it above the fold while its width still fits in the remaining
 * MAX_COLUMNS budget (6 portrait, 9 landscape). getImageCount instead walks the smaller
 * EXPECTED_COLUMNS budget (4 portrait, 6 landscape) and stops at the first image that does not
 * fit.
 */
package com.amazon.firecard.view.images.extractor;

import android.content.Context;
import android.content.res.Configuration;
import android.util.SparseIntArray;

import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.Template24;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A derived {@link ImageExtractor} for images used in Template24.
 */
public class Template24ImageExtractor implements ImageExtractor {

    private static final String TAG = FireLog.getTag(Template24ImageExtractor.class);

    /**
     * An orientation missing from either table reads as 0 from SparseIntArray.get. getImages then
     * marks every image below the fold, and getImageCount returns 0.
     */
    private static final SparseIntArray EXPECTED_COLUMNS = new SparseIntArray() {{
        put(Configuration.ORIENTATION_PORTRAIT, 4);
        put(Configuration.ORIENTATION_LANDSCAPE, 6);
    }};

    private static final SparseIntArray MAX_COLUMNS = new SparseIntArray() {{
        put(Configuration.ORIENTATION_PORTRAIT, 6);
        put(Configuration.ORIENTATION_LANDSCAPE, 9);
    }};

    @Override
    public List<ImageData> getImages(int orientation, Template template, Context context,
                                     String unused) {
        // Validate that the passed-in template is indeed a Template24, and bail out if that's not
        // the case.
        if (!(template instanceof Template24)) {
            RuntimeUtils.warnOrDie(TAG, "Template must be of type Template24");
            return Collections.emptyList();
        }

        List<? extends ImageItem> imageItems = template.getImages();

        if (imageItems == null) {
            return Collections.emptyList();
        }

        // The budget may go negative; e.g. in portrait, wide, wide, wide, single takes it 6, 4, 2,
        // 0, so the single (1 > 0) is below the fold.
        int remainingSpaces = MAX_COLUMNS.get(orientation);

        int size = imageItems.size();
        // The emptiness check comes after the null check so the list can be sized exactly.
        if (size == 0) {
            return Collections.emptyList();
        }

        List<ImageData> imageData = new ArrayList<>(size);
        for (ImageItem item : imageItems) {
            if (item == null) {
                continue;
            }

            final boolean isWidthAspectRatio =
                    item.getAspectRatioHint() == ImageItem.AspectRatioHint.WIDE;
            final int width = isWidthAspectRatio ? 2 : 1;
            final ImageDimensions dimensions =
                    isWidthAspectRatio ? ImageDimensions.L6W : ImageDimensions.P3W;
            // An image is above the fold if it still fits in the remaining columns.
            final boolean isAboveFold = width <= remainingSpaces;

            ImageLocationProvider locationProvider = ImageLocationProvider.LARGE;
            imageData.add(
                    ImageData.obtain(
                            locationProvider.getRemotePath(item),
                            locationProvider.getLocalPath(item),
                            dimensions.getWidth(context),
                            dimensions.getHeight(context),
                            isAboveFold));

            // The budget shrinks even for images below the fold.
            remainingSpaces -= width;
        }

        return imageData;
    }

    @Override
    public int getImageCount(int orientation, Template t, Context c) {
        int imageCount = 0;
        int remainingSpaces = EXPECTED_COLUMNS.get(orientation);

        // Unlike getImages, this path does not check that the template is a Template24.
        if (t.getImages() == null) {
            return 0;
        }

        for (ImageItem item : t.getImages()) {
            if (item == null) {
                continue;
            }

            final boolean isWidthAspectRatio =
                    item.getAspectRatioHint() == ImageItem.AspectRatioHint.WIDE;
            final int width = isWidthAspectRatio ? 2 : 1;

            // Counting stops here instead of skipping the image; e.g. in portrait, single, single,
            // single, wide counts 3, because the wide needs 2 with only 1 left.
            if (width > remainingSpaces) {
                break;
            }

            ++imageCount;
            remainingSpaces -= width;
        }

        return imageCount;
    }
}
