// Stand-in for the platform's direct texture drawable, written from the launcher's calls.
package com.amazon.android.graphics.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/** A drawable holding its image as one texture; here, a bitmap. */
public class DirectTextureDrawable extends BitmapDrawable {
    public DirectTextureDrawable(final Resources res, final Bitmap bitmap) {
        super(res, bitmap);
    }

    public int getTextureWidth() {
        return getBitmap() != null ? getBitmap().getWidth() : 0;
    }

    public int getTextureHeight() {
        return getBitmap() != null ? getBitmap().getHeight() : 0;
    }

    /** Frees the texture; the drawable draws nothing afterwards. */
    public void recycle() {
        final Bitmap bitmap = getBitmap();
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
