package com.amazon.firecard.view.images;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

/**
 * Acceptor for drawables to be placed into {@link ImageView}'s.
 */
public class ImageViewDrawableAcceptor extends ViewDrawableAcceptor<ImageView> {
    /**
     * Shared scratch rectangles that avoid allocating per call. getDimensions must therefore not
     * run on two threads at once.
     */
    private static final RectF TMP_SRC_RECT = new RectF();
    private static final RectF TMP_DST_RECT = new RectF();

    /**
     * Outside this package, acceptors come from getAcceptor.
     */
    ImageViewDrawableAcceptor(@NonNull final ImageView imageView) {
        super(imageView);
    }

    @Override
    public Drawable getDrawable() {
        return getView().getDrawable();
    }

    @Override
    public long setDrawable(final Drawable newDrawable) {
        ImageView imageView = getView();
        imageView.setImageDrawable(newDrawable);
        // The image view is its own reference, so the reference width comes from its layout params
        // when they are set.
        return getDimensions(imageView, imageView);
    }

    /**
     * Get the drawable acceptor attached to the image view or generate one.
     * @param imageView the image view to get the drawable from. Should not be null.
     * @return the drawable acceptor
     */
    @NonNull
    public static ImageViewDrawableAcceptor getAcceptor(
            @NonNull final ImageView imageView) {
        // Reuses the acceptor already held for this view. An existing one must be an
        // ImageViewDrawableAcceptor, or the cast throws.
        if (getDrawableAcceptor(imageView) == null) {
            return new ImageViewDrawableAcceptor(imageView);
        } else {
            return (ImageViewDrawableAcceptor) getDrawableAcceptor(imageView);
        }
    }

    /**
     * Get the dimension that the drawable {@code drawable} would occupy when rendered with {@code view}
     * @param parent the view to use as a reference to determine the width to encode.
     *               If it is not null and has layout params set, the width of those layout params is used;
     *               otherwise we invoke {@link ImageView#getWidth()}.
     * @param image the image view the drawable will render on.
     * @return an encoded long containing the actual width and height of the view that {@code drawable} would use.
     *         The width and height are encoded as int's stored in the upper 4 and lower 4 bytes respectively. The
     *         caller can use {@link ImageLoader.Utils} methods to decode the returned value.
     */
    @VisibleForTesting
    static long getDimensions(@Nullable final View parent, @NonNull final ImageView image) {
        int width;
        int height;

        Drawable drawable = image.getDrawable();
        // With no drawable, the view's own size is reported.
        if (drawable == null) {
            width = image.getWidth();
            height = image.getHeight();
        } else {
            final float refWidth = (parent != null && parent.getLayoutParams() != null)
                    ? parent.getLayoutParams().width : image.getWidth();

            // MATCH_PARENT and WRAP_CONTENT are negative, so those layout widths fall through to
            // the bounds path.
            if (refWidth > 0 && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
                final float imageWidth = drawable.getIntrinsicWidth();
                final float maxImageHeight = image.getMaxHeight();
                final float imageHeight = drawable.getIntrinsicHeight();

                // Fits the drawable inside the reference width and the view's max height, keeping
                // its aspect ratio. Reference width 300 and a 600x400 drawable with no height
                // limit give scale 0.5, so 300x200.
                final float scale = Math.min(refWidth / imageWidth, maxImageHeight / imageHeight);
                width = Math.round(scale * imageWidth);
                height = Math.round(scale * imageHeight);
            } else {
                // The drawable's bounds are mapped through the image matrix when it is not the
                // identity. The casts drop any fractional pixels.
                Matrix matrix = image.getImageMatrix();
                if (matrix != null && !matrix.isIdentity()) {
                    RectF tempSrc = TMP_SRC_RECT;
                    RectF tempDst = TMP_DST_RECT;
                    tempSrc.set(drawable.getBounds());
                    matrix.mapRect(tempDst, tempSrc);
                    width = (int) tempDst.width();
                    height = (int) tempDst.height();
                } else {
                    width = drawable.getBounds().width();
                    height = drawable.getBounds().height();
                }
            }
        }

        // Clamped because encodeDimensions throws on negative values.
        width = Math.max(0, width);
        height = Math.max(0, height);
        return ImageLoader.Utils.encodeDimensions(width, height);
    }
}
