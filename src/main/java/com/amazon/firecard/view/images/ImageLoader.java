package com.amazon.firecard.view.images;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface ImageLoader {
    /**
     * Set the placeholder delegate.
     */
    void setPlaceholderDelegate(@NonNull final PlaceholderDelegate placeholderDelegate);

    /**
     * Get the placeholder delegate
     */
    @NonNull
    PlaceholderDelegate getPlaceholderDelegate();

    /**
     * Retrieves the image from 'url' and displays it using the acceptor after finishing any needed
     * processing or conversions.
     *
     * @param url  the url of the image to display
     * @param cardId  String denoting the id of the template that the thumbnail is associated with
     * @param acceptor the drawable acceptor to hold the image
     */
    void loadBackground(
            @Nullable final String url, @Nullable final String cardId,
            @NonNull final DrawableAcceptor acceptor);

    /**
     * loadThumbnail retrieves the image from 'url', scales the thumbnail loaded in and displays it
     * using the acceptor.
     *
     * @param url           image url to load, can be null
     * @param acceptor      the acceptor to hold the image
     * @param bgColor       the color to fill empty spaces of the thumbnail if needed
     * @param scale         the desired scale of the thumbnail
     * @param width         the intended target width of the thumbnail
     * @param height        the intended target height of the thumbnail
     * @param cardId        String denoting the id of the template that the thumbnail is associated with
     */
    void loadThumbnail(
            @Nullable final String url, @NonNull final DrawableAcceptor acceptor,
            final int bgColor, final int scale, final int width, final int height,
            @Nullable final String cardId);

    /**
     * An interface which accepts and holds drawables. The interface will have different
     * implementations like ImageViewDrawableAcceptor(Accepts drawable and sets it into the given ImageView)
     * and ViewDrawableAcceptor(Accepts drawable and sets it to the give View's background)
     */
    interface DrawableAcceptor {
        /**
         * gets the drawable associated with this DrawableAcceptor
         *
         * @return the drawable associated with this DrawableAcceptor
         */
        Drawable getDrawable();

        /**
         * sets a new drawable to be held by this image acceptor.
         *
         * @param drawable the drawable to be held
         * @return long containing encoded dimension of drawable: width in upper four bytes and height in lower four
         */
        long setDrawable(final Drawable drawable);

        /**
         * Stores some data relevant to the image into this acceptor
         *
         * @param data the data to be stored, data should be immutable
         */
        void setTag(final Object key, final Object data);

        /**
         * Retrieves data stored by the {@link DrawableAcceptor#setTag} method
         *
         * @return the data stored in this acceptor
         */
        Object getTag(final Object key);
    }

    /**
     * An interface that should be responsible for providing placeholder images for loading, and
     * releasing the placeholder images if applicable.
     */
    interface PlaceholderDelegate {
        /**
         * The image loader utility invokes this method should a placeholder image be desired.
         *
         * @param placeholderAcceptor The acceptor to get some hints on what the placeholder image
         *                            should look like, or to set the placeholder image into.
         * @param bgColor Background fill color that should be inside the new image.
         * @param scale The scale on which the image should be drawn
         * @param cardId String denoting the id of the template that the thumbnail is associated with
         */
        void setLoadingPlaceholder(@NonNull final DrawableAcceptor placeholderAcceptor,
                                   final int bgColor, final int scale, @Nullable final String cardId);

        /**
         * The image loader utility invokes this method should an error image be desired.
         *
         * @param errorPlaceholderAcceptor The acceptor to get some hints on what the placeholder image
         *                            should look like, or to set the placeholder image into.
         * @param bgColor Background fill color that should be inside the new image.
         * @param scale The scale on which the image should be drawn
         * @param cardId String denoting the id of the template that the thumbnail is associated with
         */
        void setErrorPlaceholder(@NonNull final DrawableAcceptor errorPlaceholderAcceptor,
                                 final int bgColor, final int scale, @Nullable final String cardId);

        /**
         * The image loader utility uses this when it needs to release a placeholder image.
         *
         * @param drawable The drawable to be released.
         */
        void release(@NonNull final Drawable drawable);
    }

    /**
     * Packs a width and height into one long: the width in the upper 32 bits, the height in the
     * lower 32.
     */
    final class Utils {
        /**
         * Encodes width and height into one long to avoid object creation.
         */
        public static long encodeDimensions(final int width, final int height) {
            // Both values must be zero or more. Callers clamp to 0 before encoding so this never
            // throws for them.
            if (width < 0 || height < 0) {
                throw new IllegalArgumentException(
                        String.format("Cannot encode negative dimensions w=%d, h=%d.", width, height));
            }
            // The mask keeps the height's sign bits from spilling into the width half. Width 1920
            // and height 1080 give 0x0000078000000438.
            return ((long) width << 32) | ((long) height & 0x00000000FFFFFFFFL);
        }

        public static int decodeHeight(final long dimension) {
            // Keeps the low 32 bits, so 0x0000078000000438 gives 1080.
            return (int) dimension;
        }

        public static int decodeWidth(final long dimension) {
            // Arithmetic shift. Widths from encodeDimensions are never negative, so
            // 0x0000078000000438 gives 1920.
            return (int) (dimension >> 32);
        }

        /**
         * Static helpers only; no instances.
         */
        private Utils() {
        }
    }
}
