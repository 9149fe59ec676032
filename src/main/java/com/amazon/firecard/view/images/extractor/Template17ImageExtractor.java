/*
 * Produces image requests for a Template17 grid of tagged items, where each item adds its main
 * image and any tags that are ImageItems. The item's index sets both size and fold. For the size,
 * the index is clamped to the orientation's above-the-fold count (6 portrait, 9 landscape) and
 * looked up in that orientation's size table, with SMALL as the default. For the fold, the raw
 * index must be below that count. Image tags are always requested as LARGE with BADGE dimensions.
 * Orientations other than portrait or landscape throw once any item reaches these lookups.
 * getImageCount returns only the above-the-fold count, whatever the template holds.
 */
package com.amazon.firecard.view.images.extractor;

import android.content.Context;
import android.content.res.Configuration;
import android.util.SparseArray;

import com.amazon.firecard.template.DescriptiveImageItem;
import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.Item;
import com.amazon.firecard.template.TaggedItem;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.Template17;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.utils.ViewHelper.ImageSize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A derived {@link ImageExtractor} for images used in Template17.
 */
final class Template17ImageExtractor implements ImageExtractor {

    private static final String TAG = FireLog.getTag(Template17ImageExtractor.class);

    // Maps image indices to image sizes. Any indices not included here default to a
    // SMALL image size.
    private static final SparseArray<ImageSize> PORTRAIT_IMAGE_SIZES = new SparseArray<>();
    private static final SparseArray<ImageSize> LANDSCAPE_IMAGE_SIZES = new SparseArray<>();

    static {
        PORTRAIT_IMAGE_SIZES.append(0, ImageSize.LARGE);
        PORTRAIT_IMAGE_SIZES.append(5, ImageSize.LARGE);
        LANDSCAPE_IMAGE_SIZES.append(0, ImageSize.LARGE);
        LANDSCAPE_IMAGE_SIZES.append(3, ImageSize.LARGE);
        LANDSCAPE_IMAGE_SIZES.append(6, ImageSize.LARGE);
    }

    @Override
    public List<ImageData> getImages(int orientation, Template template, Context context, String lessLoader) {
        // Validate that the passed-in template is indeed a Template17, and bail out if that's not the case
        if (!(template instanceof Template17)) {
            RuntimeUtils.warnOrDie(TAG, "Template must be of type Template17");
            return Collections.emptyList();
        }

        List<TaggedItem> items = ((Template17) template).getItems();

        // A template with no item list yields no images.
        if (items == null) {
            return Collections.emptyList();
        }

        // The capacity covers one main image per item; image tags can grow the list past it.
        ArrayList<ImageData> imageData = new ArrayList<>(items.size());

        // Extract the main image and the image tags of every item.
        for (int i = 0, size = items.size(); i < size; ++i) {
            TaggedItem item = items.get(i);

            // Null items are skipped, but i still advances, so later items keep their grid index
            // for size and fold decisions.
            if (item == null) {
                continue;
            }

            addMainImage(i, orientation, item, context, imageData);
            addTags(i, orientation, item, context, imageData);
        }

        return imageData;
    }

    @Override
    public int getImageCount(int orientation, Template template, Context context) {
        return getAboveTheFoldCount(orientation);
    }

    private static void addMainImage(int index, int orientation, TaggedItem item,
                                     Context context, List<ImageData> result) {
        DescriptiveImageItem mainItem = item.getMainItem();

        // Without a main item only the main image is skipped; getImages still calls addTags for
        // the item.
        if (mainItem == null) {
            return;
        }

        // Any index past the fold collapses onto the last slot; e.g. portrait index 10 clamps to 5
        // and gets LARGE, while landscape index 12 clamps to 8 and gets SMALL.
        int clampedIndex = getClampedIndex(index, orientation);
        ImageSize imageSize = getImageSize(clampedIndex, orientation);
        // isTag is false here, so a LARGE main image gets S6W dimensions instead of BADGE.
        addItem(index, orientation, mainItem, imageSize, context, false, result);
    }

    private static void addTags(int index, int orientation, TaggedItem item,
                                Context context, List<ImageData> result) {
        List<Item> tags = item.getTags();

        if (tags == null) {
            return;
        }

        for (Item tag : tags) {
            // Tags that are not ImageItems contribute nothing.
            if (!(tag instanceof ImageItem)) {
                continue;
            }

            // Only image tags are handled.
            addItem(index, orientation, (ImageItem) tag, ImageSize.LARGE, context, true, result);
        }
    }

    private static void addItem(int index, int orientation, ImageItem imageItem,
                                ImageSize size, Context context, boolean isTag, List<ImageData> result) {
        ImageDimensions imageDimension;
        ImageLocationProvider locationProvider;

        // LARGE uses the LARGE location provider, while SMALL uses the SMALL provider with S3W.
        // Any other ImageSize warns and adds no entry.
        switch (size) {
            case LARGE:
                locationProvider = ImageLocationProvider.LARGE;
                imageDimension = isTag ? ImageDimensions.BADGE : ImageDimensions.S6W;
                break;
            case SMALL:
                locationProvider = ImageLocationProvider.SMALL;
                imageDimension = ImageDimensions.S3W;
                break;
            default:
                RuntimeUtils.warnOrDie(TAG, "No image size loaded for index " + index);
                return;
        }

        result.add(ImageData.obtain(locationProvider.getRemotePath(imageItem),
                locationProvider.getLocalPath(imageItem),
                imageDimension.getWidth(context),
                imageDimension.getHeight(context),
                isAboveTheFold(index, orientation)));
    }

    private static int getClampedIndex(int index, int orientation) {
        int clampedSize = getAboveTheFoldCount(orientation);
        // With a count of 6 the result always lies in 0..5.
        return Math.max(0, Math.min(index, clampedSize - 1));
    }

    private static boolean isAboveTheFold(int index, int orientation) {
        return index < getAboveTheFoldCount(orientation);
    }

    private static ImageSize getImageSize(int index, int orientation) {
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                // SparseArray.get with a default returns SMALL for every index that has no entry
                // in the table.
                return PORTRAIT_IMAGE_SIZES.get(index, ImageSize.SMALL);
            case Configuration.ORIENTATION_LANDSCAPE:
                return LANDSCAPE_IMAGE_SIZES.get(index, ImageSize.SMALL);
            default:
                throw new RuntimeException("Cannot determine device orientation");
        }
    }

    /**
     * This count drives the image count, the clamping bound and the fold test alike.
     */
    private static int getAboveTheFoldCount(int orientation) {
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                return 6;
            case Configuration.ORIENTATION_LANDSCAPE:
                return 9;
            default:
                throw new RuntimeException("Cannot determine device orientation");
        }
    }
}
