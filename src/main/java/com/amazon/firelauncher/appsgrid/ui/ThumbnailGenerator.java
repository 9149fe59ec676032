/*
 * Renders a square folder thumbnail: a background drawable fills the bitmap, and up to four icon
 * drawables are drawn over it in a two-by-two grid, each shrunk by one shared scale factor. The
 * cell origins and the scale are computed once in the constructor from icon size, border and
 * padding, and every makeThumbnail call reuses them on a fresh ARGB_8888 bitmap.
 */
package com.amazon.firelauncher.appsgrid.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.amazon.firelauncher.R;

import java.util.List;

/**
 * Helper class for generating a thumbnail from up to four Drawables
 */
public class ThumbnailGenerator {
    /** Number of icons used for the Folder thumbnail */
    public static final int ICON_COUNT = 4;

    /** Bitmap dimensions, in pixels */
    public final int iconSize;

    /** Item starting coordinates, in pixels */
    public final Point[] itemStart;

    /** Scale factor for folder items */
    public final float scale;

    private final int thumbnailBackground;

    public ThumbnailGenerator(final Context context) {
        this(
                context.getResources().getDimensionPixelSize(R.dimen.appsgrid_icon_size),
                context.getResources().getDimensionPixelSize(R.dimen.appsgrid_thumbnail_border),
                context.getResources().getDimensionPixelSize(R.dimen.appsgrid_thumbnail_padding),
                R.drawable.app_folder_icon_bg);
    }

    public ThumbnailGenerator(final int iconSize, final int borderSize, final int padding, final int thumbnailBackground) {
        this.iconSize = iconSize;
        // This is the origin of the right column and the bottom row, found by integer division;
        // with iconSize 100 and padding 8 it is 54.
        final int halfIcon = (iconSize + padding) / 2;
        this.itemStart = new Point[] { new Point(borderSize, borderSize),
                new Point(halfIcon, borderSize),
                new Point(borderSize, halfIcon),
                new Point(halfIcon, halfIcon) };
        this.thumbnailBackground = thumbnailBackground;
        // Each icon shrinks so its cell runs from its origin to the outer border or to the gap.
        // With iconSize 100, border 4 and padding 8, the scale is (46 − 4) / 100 = 0.42, giving
        // cells 4–46 and 54–96, an 8 px gap and a 4 px border on each side.
        this.scale = ((iconSize - padding) / 2.0f - borderSize) / iconSize;
    }

    //Draw up to four icons onto the background as one thumbnail
    public Bitmap makeThumbnail(final Context context, final List<Drawable> icons) {
        final Bitmap bitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);

        final Drawable background = getBackground(context);
        background.setBounds(0, 0, iconSize, iconSize);
        background.draw(canvas);

        // Entries past the fourth are ignored, and a null entry leaves its cell empty, because
        // index j picks the cell.
        for (int j = 0; j < Math.min(icons.size(), ICON_COUNT); j++) {
            canvas.save();
            final Drawable item = icons.get(j);
            if (item != null) {
                item.setBounds(0, 0, iconSize, iconSize);
                // Translate is applied before scale, so the offset is in full-size pixels while
                // the icon's 0..iconSize bounds shrink to scale × iconSize.
                canvas.translate(itemStart[j].x, itemStart[j].y);
                canvas.scale(scale, scale);
                item.draw(canvas);
                canvas.restore();
            }
        }

        return bitmap;
    }

    public Drawable getBackground(final Context context) {
        return context.getResources().getDrawable(thumbnailBackground);
    }
}
