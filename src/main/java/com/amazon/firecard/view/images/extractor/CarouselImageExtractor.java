/*
 * Turns a carousel template into image load requests limited to the carousel's current available
 * range, which is read from the CarouselImageState shared under the template tag. Templates with
 * an image list are read through ImageLocator. When that list is null, the items of an ItemDisplay
 * template are read as icons through IconLocator, and any other template yields an empty list.
 * Each request carries the width and height given at construction, and is flagged for priority
 * when its index falls in the visible range.
 */
package com.amazon.firecard.view.images.extractor;

import android.content.Context;

import com.amazon.firecard.template.IconItem;
import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.Item;
import com.amazon.firecard.template.ItemDisplay;
import com.amazon.firecard.template.Template;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Extracts images from carousel templates, using the desired image dimension and a
 * {@link CarouselImageState} to check for the current carousel position.  This {@link ImageExtractor} will perform
 * prefetching based on the carousel state's available range.
 */
public class CarouselImageExtractor implements ImageExtractor {
    /**
     * Resolved to pixels against the caller's context on each getImages call, not once here.
     */
    private final ImageDimensions imageDimension;

    public CarouselImageExtractor(final ImageDimensions imageDimension) {
        this.imageDimension = imageDimension;
    }

    @Override
    public int getImageCount(final int position, final Template template, final Context context) {
        // The count covers the whole image or item list, not the available range, so it can exceed
        // the size of the list getImages returns. The position argument is not used.
        final List<? extends ImageItem> images = template.getImages();
        if (images == null) {
            return template instanceof ItemDisplay ? ((ItemDisplay) template).getItems().size() : 0;
        }
        return images.size();
    }

    @Override
    public List<ImageData> getImages(final int position, final Template template,
                                     final Context context, final String templateTag) {
        List<? extends ImageItem> images = template.getImages();

        if (images == null) {
            return getIconImages(template, context, templateTag);
        }

        return getImageData(images, template, context, templateTag, new ImageLocator());
    }

    private List<ImageData> getIconImages(final Template template, final Context context,
                                          final String templateTag) {
        if (!(template instanceof ItemDisplay)) {
            return Collections.emptyList();
        }
        return getImageData(((ItemDisplay) template).getItems(), template, context, templateTag, new IconLocator());
    }

    private List<ImageData> getImageData(List<? extends Item> items, final Template template, final Context context,
                                         final String templateTag, Locator locator) {
        final List<ImageData> imageData = new ArrayList<>();
        // The state comes from the process-wide CarouselStates singleton keyed by templateTag, so
        // the ranges the carousel's scroll updates write there are what bound this request.
        final CarouselImageState carouselImageState = CarouselImageState.get(CarouselStates.getInstance(), context,
                templateTag, template);

        // Ensure that the image range is within the available images in the template (i.e., no negative start index,
        // no end index past the number of feed items).
        final int start = Math.max(0, carouselImageState.getAvailableRangeStart());
        // The available end is inclusive, so one is added to make an exclusive loop bound. With an
        // available range of 3 to 10 and 8 items, end becomes min(11, 8) = 8 and indices 3 through
        // 7 are requested.
        final int end = Math.min(carouselImageState.getAvailableRangeEnd() + 1, items
                .size());

        final int width = imageDimension.getWidth(context);
        final int height = imageDimension.getHeight(context);

        for (int i = start; i < end; i++) {
            Item item = items.get(i);
            // Skipped items leave no entry, so positions in the returned list need not match item
            // indices.
            if (!locator.validateItemType(item)) {
                continue;
            }
            // Images in the visible range of the carousel are requested with priority.
            final ImageData data = ImageData.obtain(locator.getRemotePath(item),
                    locator.getLocalPath(item), width, height,
                    i >= carouselImageState.getVisibleRangeStart() && i <= carouselImageState.getVisibleRangeEnd());
            imageData.add(data);
        }
        return imageData;
    }

    /**
     * Maps an item to its remote and local image paths; each implementation returns null for items
     * its validateItemType rejects.
     */
    private interface Locator {
        String getRemotePath(Item file);
        String getLocalPath(Item item);
        boolean validateItemType(Item item);
    }

    /**
     * Reads paths through the LARGE location provider, and only for ImageItem instances.
     */
    public static class ImageLocator implements Locator {

        @Override
        public String getRemotePath(Item item) {
            return (validateItemType(item))
                    ? ImageLocationProvider.LARGE.getRemotePath((ImageItem) item)
                    : null;
        }

        @Override
        public String getLocalPath(Item item) {
            return (validateItemType(item))
                    ? ImageLocationProvider.LARGE.getLocalPath((ImageItem) item)
                    : null;
        }

        @Override
        public boolean validateItemType(Item item) {
            return (item instanceof ImageItem);
        }
    }

    private static class IconLocator implements Locator {

        @Override
        public String getRemotePath(Item item) {
            if(!validateItemType(item)) {
                return null;
            }

            // An icon without an image location yields a null path rather than failing.
            IconItem iconItem = (IconItem) item;
            ImageItem.Location iconLocation = iconItem.getImageLocation();
            return iconLocation == null ?
                    null :
                    iconLocation.getRemotePath();
        }

        @Override
        public String getLocalPath(Item item) {
            if(!validateItemType(item)) {
                return null;
            }

            IconItem iconItem = (IconItem) item;
            ImageItem.Location iconLocation = iconItem.getImageLocation();
            return iconLocation == null ?
                    null :
                    iconLocation.getLocalPath();
        }

        @Override
        public boolean validateItemType(Item item) {
            return (item instanceof IconItem);
        }
    }
}
