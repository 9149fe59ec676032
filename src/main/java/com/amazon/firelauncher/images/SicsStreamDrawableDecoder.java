/*
 * Decodes a drawable from an input stream with SicsDrawableFactory and returns it, logging success
 * at debug level and failure at warn level. A failed decode returns null rather than throwing,
 * though IOException can still come from the factory call.
 */
package com.amazon.firelauncher.images;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.sics.SicsDrawableFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a Drawable from an input stream using SICS.
 *
 * data: {@link InputStream}
 */
public class SicsStreamDrawableDecoder extends SicsDrawableDecoder<InputStream> {
    private static final String TAG = FireLog.getTag(SicsStreamDrawableDecoder.class);

    public SicsStreamDrawableDecoder(final Context context) {
        super(context);
    }

    @Override
    protected Drawable getDrawable(final Context context, final InputStream stream) throws IOException {
        // The stream is handed over as given; this method neither closes nor resets it.
        final Drawable drawable = SicsDrawableFactory.getDrawable(context, stream);
        if (drawable != null) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "Decoding drawable from stream succeeded");
            }
        } else {
            // SICS sometimes can't decode a drawable, just return a null drawable
            if (FireLog.isLoggable(TAG, Log.WARN)) {
                FireLog.w(TAG, "Decoding drawable from stream failed");
            }
        }

        return drawable;
    }

    @Override
    public String getId() {
        return "SicsStreamDecoder.com.amazon.firelauncher.images";
    }
}
