/*
 * Lets Glide decode images into Drawables through a subclass hook: decode asks getDrawable for a
 * Drawable, using the application context kept at construction, and wraps it with
 * DirectTextureDrawableResource.obtain. The requested width and height are ignored. Any failure,
 * checked or unchecked, is logged at error level and rethrown unchanged.
 */
package com.amazon.firelauncher.images;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;

import java.io.IOException;

/**
 * The SICS decoder can decode Drawables using {@link com.amazon.sics.SicsDrawableFactory} for use in Glide.
 *
 * @param <D> Input type such as {@link java.io.File}
 */
public abstract class SicsDrawableDecoder<D> implements ResourceDecoder<D, Drawable> {
    private static final String TAG = FireLog.getTag(SicsDrawableDecoder.class);
    private final Context context;

    public SicsDrawableDecoder(final Context context) {
        this.context = context.getApplicationContext();
    }

    protected abstract Drawable getDrawable(Context context, D source) throws IOException;

    @Override
    public Resource<Drawable> decode(final D source, final int width, final int height) throws IOException {
        try {
            final Drawable drawable = getDrawable(context, source);
            return DirectTextureDrawableResource.obtain(drawable);
        } catch (final Throwable e) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Error decoding drawable", e);
            }
            // Rethrowing a caught Throwable compiles because e is effectively final, and the try
            // body can only throw IOException or unchecked exceptions.
            throw e;
        }
    }

    @Override
    public abstract String getId();
}
