/*
 * Decodes a File by passing its absolute path and the application context from the base decoder to
 * SicsDrawableFactory.getDrawable. The result, including null, is returned as is, with a debug log
 * on success or a warning on failure.
 */
package com.amazon.firelauncher.images;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.sics.SicsDrawableFactory;

import java.io.File;
import java.io.IOException;

/**
 * It decodes a {@link File} into a drawable via {@link com.amazon.sics.SicsDrawableFactory}.
 */
public class SicsFileDrawableDecoder extends SicsDrawableDecoder<File> {
    private static final String TAG = FireLog.getTag(SicsFileDrawableDecoder.class);

    public SicsFileDrawableDecoder(final Context context) {
        super(context);
    }

    @Override
    protected Drawable getDrawable(final Context context, final File file) throws IOException {
        final Drawable drawable = SicsDrawableFactory.getDrawable(context, file.getAbsolutePath());
        if (drawable != null) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "Decoding drawable from file succeeded");
            }
        } else if (FireLog.isLoggable(TAG, Log.WARN)) {
            FireLog.w(TAG, "Decoding drawable from file failed");
        }
        // A null result is not turned into an exception here; decode passes it straight to
        // DirectTextureDrawableResource.obtain.
        return drawable;
    }

    @Override
    public String getId() {
        // Glide uses this id in its cache keys, so changing the string stops old cached results
        // from matching.
        return "SicsFileDecoder.com.amazon.firelauncher.images";
    }
}
