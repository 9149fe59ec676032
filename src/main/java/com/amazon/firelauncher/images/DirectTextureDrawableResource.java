/*
 * Wraps a drawable as a Glide Resource and treats DirectTextureDrawable apart: that instance is
 * handed out itself, sized by its texture and freed on recycle, while any other drawable yields a
 * new copy from its ConstantState and nothing is freed.
 */
package com.amazon.firelauncher.images;

import android.graphics.drawable.Drawable;
import android.util.Log;

import com.amazon.android.graphics.drawable.DirectTextureDrawable;
import com.amazon.firecard.utility.FireLog;
import com.bumptech.glide.load.engine.Resource;

import java.util.Objects;

public class DirectTextureDrawableResource implements Resource<Drawable> {

    private static final String TAG = FireLog.getTag(DirectTextureDrawableResource.class);

    private final Drawable drawable;

    public static DirectTextureDrawableResource obtain(final Drawable drawable) {
        // Null in gives null out; the constructor instead rejects null.
        return drawable != null ? new DirectTextureDrawableResource(drawable) : null;
    }

    public DirectTextureDrawableResource(final Drawable drawable) {
        this.drawable = Objects.requireNonNull(drawable, "Drawable must not be null");
    }

    @Override
    public Drawable get() {
        return drawable instanceof DirectTextureDrawable ?
                drawable : drawable.getConstantState().newDrawable();
    }

    @Override
    public int getSize() {
        // A pixel count, not bytes: a 1920 by 1080 texture gives 2073600.
        return drawable instanceof DirectTextureDrawable
                ? ((DirectTextureDrawable) drawable).getTextureWidth()
                * ((DirectTextureDrawable) drawable).getTextureHeight()
                : drawable.getIntrinsicWidth() * drawable.getIntrinsicHeight();
    }

    @Override
    public void recycle() {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "Recycling resource");
        }

        if (drawable instanceof DirectTextureDrawable) {
            ((DirectTextureDrawable) drawable).recycle();
        }
    }
}
