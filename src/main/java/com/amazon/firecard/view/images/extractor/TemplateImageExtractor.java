/*
 * Builds one ImageData per image item of a template, taking each item's remote and local paths,
 * pixel size and above-the-fold flag from a Config that is asked with the item's zero-based index.
 * getImages checks the template and its image list, then walks the items in order and queries the
 * config once per attribute. CarouselConfig gives every item the same large location provider and
 * carousel dimensions, and marks items visible by comparing the index with the carousel's expected
 * visible count. SimpleConfig instead looks up a per-index pair of provider and dimensions, filled
 * in order by its Builder, after clamping the index into its configured range.
 */
package com.amazon.firecard.view.images.extractor;

import android.content.Context;
import android.util.Pair;
import android.util.SparseArray;

import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.utils.CarouselProperties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

final class TemplateImageExtractor implements ImageExtractor {

    private static final String TAG = FireLog.getTag(TemplateImageExtractor.class);

    private final Config config;

    TemplateImageExtractor(final Config config) {
        this.config = config;
    }

    @Override
    public List<ImageData> getImages(
            final int position,
            final Template template,
            final Context context,
            final String mainTitle) {

        // A null template is reported through RuntimeUtils.warnOrDie; if that call returns, the
        // caller receives an empty list rather than null.
        if (null == template) {
            RuntimeUtils.warnOrDie(TAG, "Cannot extract images from null Template");
            return Collections.emptyList();
        }

        // If there are no images, return empty set.
        final List<? extends ImageItem> images = template.getImages();
        // A null image list and an empty one both produce the shared immutable empty list, so
        // callers must not add to the result.
        if (images == null) {
            return Collections.emptyList();
        }

        final int count = images.size();
        if (count == 0) {
            return Collections.emptyList();
        }

        // Create ImageData objects for each ImageItem in "images" depending on their index.
        final List<ImageData> imageDataList = new ArrayList<>(count);
        for (int x = 0; x < count; x++) {
            final ImageItem imageItem = images.get(x);
            // The loop index, not the position argument, is what the config sees, so output order
            // matches the template's image order.
            imageDataList.add(ImageData.obtain(
                    config.getRemotePath(x, imageItem),
                    config.getLocalPath(x, imageItem),
                    config.getWidth(context, x),
                    config.getHeight(context, x),
                    config.isAboveTheFold(context, x)));
        }
        return imageDataList;
    }

    @Override
    public int getImageCount(int position, Template template, Context context) {
        // The count comes only from the config and ignores the template: the carousel's expected
        // visible count, or the number of slots a SimpleConfig holds.
        return config.getImageCount(context);
    }

    /**
     * Every method takes the image's zero-based index within the template, letting an
     * implementation vary paths and sizes per slot.
     */
    interface Config {
        String getRemotePath(int index, ImageItem imageItem);
        String getLocalPath(int index, ImageItem imageItem);
        int getWidth(Context context, int index);
        int getHeight(Context context, int index);
        boolean isAboveTheFold(Context context, int index);
        int getImageCount(Context context);
    }

    static final class CarouselConfig implements Config {

        private final ImageLocationProvider imageLocationProvider;
        private final ImageDimensions imageDimensions;
        private CarouselProperties carouselProperties;

        CarouselConfig(CarouselProperties carouselProperties) {
            // carouselProperties is dereferenced here, so it must be non-null; the dimensions are
            // read once at construction.
            this(carouselProperties, ImageLocationProvider.LARGE, carouselProperties.getImageDimension());
        }

        private CarouselConfig(final CarouselProperties carouselProperties,
                               final ImageLocationProvider imageLocationProvider,
                               final ImageDimensions imageDimensions) {
            this.carouselProperties = carouselProperties;
            this.imageLocationProvider = imageLocationProvider;
            this.imageDimensions = imageDimensions;
        }

        @Override
        public String getRemotePath(final int index, final ImageItem imageItem) {
            return imageLocationProvider.getRemotePath(imageItem);
        }

        @Override
        public String getLocalPath(final int index, final ImageItem imageItem) {
            return imageLocationProvider.getLocalPath(imageItem);
        }

        @Override
        public int getWidth(final Context context, final int index) {
            return imageDimensions.getWidth(context);
        }

        @Override
        public int getHeight(final Context context, final int index) {
            return imageDimensions.getHeight(context);
        }

        @Override
        public boolean isAboveTheFold(final Context context, final int index) {
            // With an expected visible count of 3, indices 0 to 2 are above the fold and index 3
            // onward are not; the count is re-read for every call with the given context.
            return index < carouselProperties.getExpectedVisibleCount(context);
        }

        @Override
        public int getImageCount(final Context context) {
            return carouselProperties.getExpectedVisibleCount(context);
        }
    }

    static final class SimpleConfig implements Config {

        final int aboveTheFoldCount;
        final SparseArray<Pair<ImageLocationProvider, ImageDimensions>> imageParams;

        /**
         * aboveTheFoldCount also bounds the index clamp in parseIndex, so it limits which
         * configured slots can ever be reached.
         */
        SimpleConfig(int aboveTheFoldCount, final SparseArray<Pair<ImageLocationProvider, ImageDimensions>> imageParams) {
            Objects.requireNonNull(imageParams);
            this.aboveTheFoldCount = aboveTheFoldCount;
            this.imageParams = imageParams;
        }

        @Override
        public String getRemotePath(int index, final ImageItem imageItem) {
            // After clamping, an index past the last reachable slot reuses that slot's provider; a
            // slot with no pair throws.
            index = parseIndex(index);
            return getLocationProvider(index)
                    .getRemotePath(imageItem);
        }

        @Override
        public String getLocalPath(int index, final ImageItem imageItem) {
            index = parseIndex(index);
            return getLocationProvider(index)
                    .getLocalPath(imageItem);
        }

        @Override
        public int getWidth(final Context context, int index) {
            index = parseIndex(index);
            return getImageDimensions(index).getWidth(context);
        }

        @Override
        public int getHeight(final Context context, int index) {
            index = parseIndex(index);
            return getImageDimensions(index).getHeight(context);
        }

        @Override
        public boolean isAboveTheFold(final Context context, final int index) {
            // The raw index is compared here, without clamping.
            return index < aboveTheFoldCount;
        }

        @Override
        public int getImageCount(final Context context) {
            return imageParams.size();
        }

        static final class Builder {

            private final SparseArray<Pair<ImageLocationProvider, ImageDimensions>> params = new SparseArray<>();
            private int index;

            Builder addParams(final ImageLocationProvider location, final ImageDimensions dimensions) {
                Objects.requireNonNull(dimensions);
                Objects.requireNonNull(location);
                // Keys are assigned 0, 1, 2 in call order, so slots are contiguous and build
                // passes the number of added pairs as aboveTheFoldCount.
                params.append(index++, Pair.create(location, dimensions));
                return this;
            }

            SimpleConfig build() {
                return new SimpleConfig(index, params);
            }
        }

        /**
         * Example with aboveTheFoldCount 2: index 5 becomes min(5, 1) = 1 and index -1 becomes 0;
         * with a count of 0 every index becomes 0.
         */
        private int parseIndex(final int index) {
            // TODO: Should we really clamp it to aboveTheFold?
            return Math.max(0, Math.min(index, aboveTheFoldCount - 1));
        }

        private ImageLocationProvider getLocationProvider(final int index) {
            // SparseArray.get returns null for an absent key, which this turns into a
            // RuntimeException naming the index.
            final Pair<ImageLocationProvider, ImageDimensions> params = imageParams.get(index);
            final ImageLocationProvider provider = null == params ? null : params.first;
            if (null == provider) {
                throw new RuntimeException("No ImageLocationProvider configured for index " + index);
            }
            return provider;
        }

        private ImageDimensions getImageDimensions(final int index) {
            // Same lookup as getLocationProvider, but for the dimensions half of the pair.
            final Pair<ImageLocationProvider, ImageDimensions> params = imageParams.get(index);
            final ImageDimensions dimensions = null == params ? null : params.second;
            if (null == dimensions) {
                throw new RuntimeException("No ImageDimensions configured for index " + index);
            }
            return dimensions;
        }
    }
}
