package com.amazon.firelauncher.images;

import android.content.Context;
import android.graphics.Bitmap;

import com.amazon.firelauncher.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.module.GlideModule;

/**
 * Glide setup with a disk cache sized from resources, the state-based memory cache and no bitmap
 * pooling.
 */
public class LauncherGlideModule implements GlideModule {

    @Override
    public void applyOptions(final Context context, final GlideBuilder builder) {
        // Need alpha channel support.
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);

        // Disk cache sized from resources, in megabytes.
        final int diskCacheSize = getDiskCacheSize(context);
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, diskCacheSize));

        // Save memory by only keeping bitmaps in memory as long we actually need to.
        builder.setMemoryCache(BackgroundGlideCache.create(context));

        // Bitmaps are not pooled.
        builder.setBitmapPool(new PassThroughBitmapPool());
    }

    @Override
    public void registerComponents(final Context context, final Glide glide) {
        // Nothing to do.
    }

    private static int getDiskCacheSize(final Context context) {
        // The resource value is in megabytes: 50 becomes 52,428,800 bytes.
        return context.getResources()
                .getInteger(R.integer.background_disk_storage_threshold) * 1024 * 1024;
    }

    /**
     * Returning true tells Glide the pool took the bitmap, so the caller does not recycle it; the
     * bitmap is simply dropped.
     */
    private static final class PassThroughBitmapPool extends BitmapPoolAdapter {
        @Override
        public boolean put(final Bitmap bitmap) {
            // Report the bitmap as accepted without keeping it.
            return true;
        }
    }
}
