package com.amazon.firecard.utility.icon;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.util.Objects;

/**
 * Renders the package manager's icon of an activity into a square bitmap of a given size. The
 * canvas passed in is reused for every icon, so one instance must be used by one thread at a time.
 */
public class PmIconDrawable {

    private final Context context;
    private final Canvas canvas;

    public PmIconDrawable(final Context context, final Canvas canvas) {
        this.context = Objects.requireNonNull(context);
        this.canvas = Objects.requireNonNull(canvas);
    }

    /**
     * @param activityInfo the activity whose icon (or, lacking one, its application's) is drawn
     * @param size the width and height of the result, in pixels
     * @return a {@link BitmapDrawable} of {@code size} by {@code size} pixels
     */
    public Drawable create(final ActivityInfo activityInfo, final int size) {
        final Drawable icon = activityInfo.loadIcon(context.getPackageManager());
        final Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        synchronized (canvas) {
            canvas.setBitmap(bitmap);
            try {
                icon.setBounds(0, 0, size, size);
                icon.draw(canvas);
            } finally {
                canvas.setBitmap(null);
            }
        }
        return new BitmapDrawable(context.getResources(), bitmap);
    }
}
