package com.amazon.firelauncher.appsgrid.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.util.Log

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory

import com.amazon.firecard.utility.FireLog
import com.amazon.firelauncher.R

/**
 * Produces a badge: the icon rasterized at badgeSize with rounded corners, inset by badgeBorder on
 * every side over a white rounded rectangle.
 */
class ShortcutBadgeGenerator(private val context: Context) {

    private val badgeSize: Int = context.resources.getDimensionPixelSize(R.dimen.appsgrid_shortcut_badge_size)
    private val badgeRadius: Int = context.resources.getDimensionPixelSize(R.dimen.appsgrid_shortcut_badge_radius)
    private val badgeBorder: Int = context.resources.getDimensionPixelSize(R.dimen.appsgrid_shortcut_badge_border)

    private val TAG : String = FireLog.getTag(ShortcutBadgeGenerator::class.java)



    /**
     * Accepts an inputDrawable and resizes it. The final outcome is a bitmap where the iconDrawable
     * is wrapped in a white rounded frame that provides a border for the icon which is described by badgeBorder.
     *
     * This is all done by a layered drawable. We resize the original image in the layered drawable and then draw it.
     */
    fun createBadgeIcon(inputDrawable: Drawable) : Drawable {
        // The same radius rounds the white background and the inset icon, so the border follows
        // the icon's rounded corners.
        var radius = badgeRadius.toFloat()

        // Create a rounded wrapper so that the edges have rounded edges
        val roundedWrapper = RoundedBitmapDrawableFactory.create(context.resources, resizeAndConvertToBitmap(inputDrawable, badgeSize)).apply {
            cornerRadius = radius
        }


        // Create white rounded background.
        val background = ShapeDrawable(RoundRectShape(floatArrayOf(radius, radius, radius, radius, radius, radius, radius, radius) , null, null)).apply {
            paint.color =  ContextCompat.getColor(context, android.R.color.white)
        }

        // Make layer drawable with background drawable and the resized app/shortcut image
        val layerDrawable = LayerDrawable(arrayOf(background, roundedWrapper))

        // Set offset for the icon in the layered drawable. This will be used to guarantee a white border of size `badgeBorder` around the image.
        layerDrawable.setLayerInset(1, badgeBorder, badgeBorder, badgeBorder, badgeBorder)

        // Create bitmap of exact size for holding the necessary bitmap
        val bitmap = Bitmap.createBitmap(
            layerDrawable.intrinsicWidth,
            layerDrawable.intrinsicHeight,
            Bitmap.Config.ARGB_8888
        )

        // The layered drawable's intrinsic size is the icon layer plus the insets on both sides.
        // For example, a 48 px icon with a 4 px border gives 56 px.
        layerDrawable.setBounds(0, 0, layerDrawable.intrinsicWidth, layerDrawable.intrinsicHeight)
        val canvas = Canvas(bitmap)
        layerDrawable.draw(canvas)


        // A LayerDrawable is not a BitmapDrawable, so drawableToBitmap draws it into a fresh
        // bitmap. The result is returned as a plain BitmapDrawable.
        val outputDrawable = BitmapDrawable(context.resources, drawableToBitmap(layerDrawable))

        // The log message is only built when INFO logging is enabled.
        if (FireLog.isLoggable(
                TAG,
                Log.INFO
            )
        ) {
            FireLog.i(TAG, "Created Badge for the newly added shortcut: $layerDrawable")
        }

        return outputDrawable
    }

    /**
     * A BitmapDrawable's own bitmap is returned as is, without being redrawn.
     */
    private fun drawableToBitmap(drawable: Drawable): Bitmap {
        if (drawable is BitmapDrawable && drawable.bitmap != null) {
            return drawable.bitmap
        }
        // Drawables with no intrinsic size report zero or a negative value. createBitmap rejects
        // such dimensions, so a 1x1 bitmap is used instead.
        val bitmap: Bitmap = if (drawable.intrinsicWidth <= 0 || drawable.intrinsicHeight <= 0) {
            Bitmap.createBitmap(
                1,
                1,
                Bitmap.Config.ARGB_8888
            )
        } else {
            Bitmap.createBitmap(
                drawable.intrinsicWidth, drawable.intrinsicHeight,
                Bitmap.Config.ARGB_8888
            )
        }
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }

    /**
     * Stretches the drawable to a size x size square whatever its aspect ratio. This also changes
     * the bounds of the drawable that was passed in.
     */
    private fun resizeAndConvertToBitmap(drawable: Drawable, size : Int) : Bitmap{
        val bitmap = Bitmap.createBitmap(
            size,
            size,

            Bitmap.Config.ARGB_8888
        )

        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, size, size)
        drawable.draw(canvas)
        return bitmap
    }
}
