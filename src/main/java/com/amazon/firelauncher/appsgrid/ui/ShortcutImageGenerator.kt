/*
 * Renders a square launcher icon bitmap by drawing a background drawable over the whole icon, then
 * drawing the tile drawable shrunk and centered on top of it.
 */
package com.amazon.firelauncher.appsgrid.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Point
import android.graphics.drawable.Drawable

import androidx.annotation.DrawableRes

import com.amazon.firelauncher.R

class ShortcutImageGenerator (
    private val appIconSize: Int,
    tileSize: Int,
    @DrawableRes private val background: Int,
) {
    /**
     * Offset that centers the tile: with appIconSize 100 and tileSize 60 it is (20, 20).
     */
    private val tileStartPoint = Point(
        (appIconSize - tileSize) / 2,
        (appIconSize - tileSize) / 2
    )
    private val scale: Float = tileSize.toFloat() / appIconSize

    constructor(context: Context) : this(
        appIconSize = context.resources.getDimensionPixelSize(R.dimen.appsgrid_icon_size),
        tileSize = context.resources.getDimensionPixelSize(R.dimen.appsgrid_shortcut_tile_size),
        background = R.drawable.shortcut_icon_bg
    )

    public fun createIcon(context: Context, tileDrawable: Drawable): Bitmap {
        // create bitmap to draw background and icon on
        val bitmap = Bitmap.createBitmap(appIconSize, appIconSize, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        val backgroundDrawable = context.resources.getDrawable(background, null)
        backgroundDrawable.setBounds(0, 0, appIconSize, appIconSize)
        backgroundDrawable.draw(canvas)

        canvas.save()
        // The tile is laid out at full icon size; translating first and then scaling by
        // tileSize/appIconSize maps it onto the centered tileSize square, and restore undoes both
        // for any later drawing.
        tileDrawable.setBounds(0, 0, appIconSize, appIconSize)
        canvas.translate(tileStartPoint.x.toFloat(), tileStartPoint.y.toFloat())
        canvas.scale(scale, scale)
        tileDrawable.draw(canvas)
        canvas.restore()

        return bitmap
    }
}
