/*
 * Carries one image request (remote path, local path, pixel width and height, and an
 * above-the-fold flag) from the extractors to their callers. Instances come only from obtain,
 * which reuses an object from a pool private to the calling thread or creates a new one. Callers
 * hand instances back through recycle. Because pooled objects are reused, an instance must not be
 * read after it is recycled.
 */
package com.amazon.firecard.view.images.extractor;

import androidx.annotation.Nullable;
import androidx.core.util.Pools;

import com.amazon.firecard.utility.RuntimeUtils;

import java.util.List;

/**
 * A value object for transferring image-related information.
 *
 * Instances are kept in a per-thread pool of up to 110 entries and handed out by {@link #obtain}.
 */
public final class ImageData {
    private String remotePath;
    private String localPath;
    private int width;
    private int height;
    private boolean isAboveTheFold;

    /**
     * A ThreadLocal gives each thread its own pool, so the pool needs no locking. An instance
     * recycled on a different thread goes into that thread's pool.
     */
    private static final ThreadLocal<Pools.Pool<ImageData>> POOL_HOLDER = new ThreadLocal<>();

    public static ImageData obtain(final String remoteUrl,
                                   final String localPath,
                                   final int width,
                                   final int height,
                                   final boolean isAboveTheFold) {

        // acquire returns null once the pool is empty, and only then is a fresh instance created.
        ImageData imageData = getPool().acquire();
        if (imageData == null) {
            imageData = new ImageData();
        }

        // All five fields are overwritten here, so no values from an earlier use leak into the
        // reused object.
        imageData.set(remoteUrl, localPath, width, height, isAboveTheFold);

        return imageData;
    }

    private static Pools.Pool<ImageData> getPool() {
        Pools.Pool<ImageData> pool = POOL_HOLDER.get();
        if (pool == null) {
            // The pool is created lazily on first use per thread and holds at most 110 idle
            // instances. When the pool is full, release drops the extra instances for garbage
            // collection.
            pool = new Pools.SimplePool<>(110);
            POOL_HOLDER.set(pool);
        }

        return pool;
    }

    private ImageData() {
        // Limit object creation to obtain(). Used for pooling.
    }

    private void set(final String remotePath,
                     final String localPath,
                     final int width,
                     final int height,
                     final boolean isAboveTheFold) {
        this.remotePath = remotePath;
        this.localPath = localPath;
        this.width = width;
        this.height = height;
        this.isAboveTheFold = isAboveTheFold;
    }

    /**
     * This is the remote image URI.
     * @return Can be null.
     */
    @Nullable
    public String getRemotePath() {
        return remotePath;
    }

    /**
     * This is the local URI for the image.
     * @return Can be null.
     */
    @Nullable
    public String getLocalPath() {
        return localPath;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isAboveTheFold() {
        return isAboveTheFold;
    }

    /**
     * androidx SimplePool throws IllegalStateException if this instance is already in the pool, so
     * each obtained object must be recycled at most once.
     */
    public void recycle() {
        getPool().release(this);
    }

    /**
     * Recycles each non-null element but leaves the list itself untouched. Callers should drop the
     * list afterwards, because its entries may already be handed out again. A list containing the
     * same instance twice fails on the second release.
     */
    public static void recycle(final List<ImageData> imageDataList) {
        if (imageDataList == null || imageDataList.isEmpty()) return;

        for(int i = 0; i < imageDataList.size(); i++) {
            final ImageData imageData = imageDataList.get(i);
            if (imageData != null) {
                imageData.recycle();
            }
        }
    }

    @Override
    public String toString() {
        // The paths are passed through RuntimeUtils.obscure before being printed, whereas the
        // dimensions and flag are printed as is.
        return "ImageData{" +
                "remotePath='" + RuntimeUtils.obscure(remotePath) + '\'' +
                ", localPath='" + RuntimeUtils.obscure(localPath) + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", isAboveTheFold=" + isAboveTheFold +
                '}';
    }
}
