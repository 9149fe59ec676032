// Stand-in for the SICS image cache library (com.amazon.sics), written from the launcher's calls.
package com.amazon.sics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.InputStream;

/** Decodes image files and streams into drawables. */
public final class SicsDrawableFactory {
    private static final String TAG = "SicsDrawableFactory";

    private SicsDrawableFactory() {
    }

    /** Returns null when the file can't be decoded. */
    public static Drawable getDrawable(final Context context, final String path) {
        return getDrawable(context, path, 0, 0);
    }

    /** Returns null when the stream can't be decoded. */
    public static Drawable getDrawable(final Context context, final InputStream stream) {
        if (stream == null) {
            return null;
        }
        final Bitmap bitmap = BitmapFactory.decodeStream(stream);
        return bitmap != null ? new BitmapDrawable(context.getResources(), bitmap) : null;
    }

    /** Decodes a file, scaled down by powers of two to fit maxWidth x maxHeight when they are above 0. */
    static Drawable getDrawable(final Context context, final String path, final int maxWidth, final int maxHeight) {
        if (path == null) {
            return null;
        }
        final String file = path.startsWith("file://") ? path.substring("file://".length()) : path;
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            if (maxWidth > 0 && maxHeight > 0) {
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file, options);
                int sample = 1;
                while (options.outWidth / (sample * 2) >= maxWidth || options.outHeight / (sample * 2) >= maxHeight) {
                    sample *= 2;
                }
                options.inJustDecodeBounds = false;
                options.inSampleSize = sample;
            }
            final Bitmap bitmap = BitmapFactory.decodeFile(file, options);
            return bitmap != null ? new BitmapDrawable(context.getResources(), bitmap) : null;
        } catch (RuntimeException | OutOfMemoryError e) {
            Log.w(TAG, "Cannot decode " + file, e);
            return null;
        }
    }
}
