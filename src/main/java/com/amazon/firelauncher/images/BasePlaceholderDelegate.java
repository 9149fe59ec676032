/*
 * Shows placeholders as a solid colour with an icon centred on it, reusing drawables through one
 * static pool of up to 150 shared by all subclasses. Subclasses choose the colour and icon and
 * call setPlaceholder, which installs a pooled or new PlaceholderDrawable in the acceptor and then
 * returns the drawable it replaced to the pool if that was a placeholder.
 */
package com.amazon.firelauncher.images;

import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import androidx.core.util.Pools;

import com.amazon.firecard.view.images.ImageLoader;

public abstract class BasePlaceholderDelegate implements ImageLoader.PlaceholderDelegate {
    private static final Pools.SimplePool<PlaceholderDrawable> PLACE_HOLDER_POOL
            = new Pools.SimplePool<>(150);

    protected final int errorPlaceholderColor;
    protected final int loadingPlaceholderColor;

    public BasePlaceholderDelegate(final int errorPlaceholderColor,
                                   final int loadingPlaceholderColor) {
        this.errorPlaceholderColor = errorPlaceholderColor;
        this.loadingPlaceholderColor = loadingPlaceholderColor;
    }

    @Override
    public void release(final Drawable possiblePlaceholder) {
        // Other drawables are ignored; SimplePool throws IllegalStateException for an instance
        // already in the pool and drops releases past 150.
        if (possiblePlaceholder instanceof PlaceholderDrawable) {
            PLACE_HOLDER_POOL.release((PlaceholderDrawable) possiblePlaceholder);
        }
    }

    protected void setPlaceholder(final ImageLoader.DrawableAcceptor acceptor,
                                  final int width,
                                  final int height,
                                  final int backgroundColor,
                                  final Drawable foreground) {
        // The new drawable is acquired while the old one is still out, so the pool cannot hand
        // back the drawable being replaced, and the old one returns to the pool only after the
        // acceptor stops showing it.
        final Drawable oldDrawable = acceptor.getDrawable();
        PlaceholderDrawable drawable = PLACE_HOLDER_POOL.acquire();
        if (drawable == null) {
            drawable = new PlaceholderDrawable(new ColorDrawable(backgroundColor), foreground, width, height);
        } else {
            drawable.setSize(width, height);
            drawable.setColor(backgroundColor);
            drawable.setForeground(foreground);
        }

        acceptor.setDrawable(drawable);
        release(oldDrawable);
    }

    public static class PlaceholderDrawable extends LayerDrawable {
        private final Rect foregroundInset = new Rect(0, 0, 0, 0);
        private int width, height;
        private ColorDrawable background;
        private Drawable foreground;

        public PlaceholderDrawable(final ColorDrawable background,
                                   final Drawable foreground,
                                   final int width,
                                   final int height) {
            super(new Drawable[]{background, foreground});

            // The fields point at the layers as stored, which setColor and setSize then change.
            this.background = (ColorDrawable) getDrawable(0);
            this.foreground = getDrawable(1);

            // Ids equal the layer indexes, so setDrawableByLayerId with id 1 swaps the icon.
            setId(0, 0);
            setId(1, 1);

            setSize(width, height);
        }

        public void setSize(final int width, final int height) {
            this.width = width;
            this.height = height;
            // Splits the spare space, rounding left and top down and right and bottom up: width
            // 100 and a 47-wide icon give 26.5, so insets 26 and 27, and 26 + 47 + 27 = 100. An
            // icon larger than the target gets negative insets.
            final float leftInset = (width - foreground.getIntrinsicWidth()) / 2F;
            final float topInset = (height - foreground.getIntrinsicHeight()) / 2F;
            foregroundInset.left = (int) Math.floor(leftInset);
            foregroundInset.right = (int) Math.ceil(leftInset);
            foregroundInset.top = (int) Math.floor(topInset);
            foregroundInset.bottom = (int) Math.ceil(topInset);

            setLayerInset(1,
                    foregroundInset.left,
                    foregroundInset.top,
                    foregroundInset.right,
                    foregroundInset.bottom);
            // Recomputes layer bounds now so the new insets apply without waiting for a bounds
            // change.
            onBoundsChange(getBounds());
        }

        public void setColor(final int color) {
            background.setColor(color);
        }

        public void setForeground(final Drawable foreground) {
            // The field must change before setSize, which reads the new icon's intrinsic size.
            this.foreground = foreground;
            setDrawableByLayerId(1, foreground);
            setSize(width, height);
        }

        @Override
        public int getIntrinsicWidth() {
            return width;
        }

        @Override
        public int getIntrinsicHeight() {
            return height;
        }

        public boolean isForegroundDrawableVisible() {
            // The transparent ColorDrawable fallback counts as no icon.
            return foreground != null && !(foreground instanceof ColorDrawable);
        }
    }
}
