package com.amazon.firecard.view.images.extractor;

import android.content.Context;

import androidx.annotation.IntegerRes;
import androidx.annotation.NonNull;

import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.view.images.ItemSizes;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * An implementation of {@link ImageExtractor} that returns the template's images, up to a resource-defined maximum,
 * at the requested size.
 */
final class SlimlineImageExtractor implements ImageExtractor {
    private final int itemCountResId;
    private final ImageDimensions imageSize;
    private final ItemSizes.SizeType sizeType;

    /**
     * @param itemCountResId the resource id of the integer representing the maximum number of images to load
     * @param imageSize the requested image size
     * @param sizeType the size type whose location provider picks the image paths
     */
    SlimlineImageExtractor(@IntegerRes final int itemCountResId,
                              @NonNull final ImageDimensions imageSize,
                              @NonNull final ItemSizes.SizeType sizeType) {
        // The item count resource is not checked here. It is read on every getImageCount call.
        this.itemCountResId = itemCountResId;
        this.imageSize = Objects.requireNonNull(imageSize);
        this.sizeType = Objects.requireNonNull(sizeType);
    }

    @Override
    public int getImageCount(final int orientation,
                             @NonNull final Template template,
                             @NonNull final Context context) {
        final List<? extends ImageItem> images = template.getImages();
        if (images == null) {
            return 0;
        }

        // The count is capped by the integer resource. For example, 7 images with a maximum of 5
        // gives 5. A null list gives 0. A negative resource value would make the ArrayList
        // constructor in getImages throw.
        return Math.min(images.size(), context.getResources().getInteger(itemCountResId));
    }

    @Override
    @NonNull
    public List<ImageData> getImages(final int orientation,
                                     @NonNull final Template template,
                                     @NonNull final Context context,
                                     final String templateName) {
        // Going through getImageCount keeps getImages and getImageCount in agreement. When the
        // list is null the count is 0, so the loop never reads imageItems.
        final int imageCount = getImageCount(orientation, template, context);
        final List<ImageData> imageDataList = new ArrayList<>(imageCount);
        final List<? extends ImageItem> imageItems = template.getImages();
        // Resolved once, so every image in the result shares the same size.
        final int width = imageSize.getWidth(context);
        final int height = imageSize.getHeight(context);

        for (int i = 0; i < imageCount; ++i) {
            final ImageItem imageItem = imageItems.get(i);
            // Every entry is marked above the fold.
            imageDataList.add(ImageData.obtain(sizeType.locationProvider.getRemotePath(imageItem),
                    sizeType.locationProvider.getLocalPath(imageItem), width, height, true));
        }

        return imageDataList;
    }
}
