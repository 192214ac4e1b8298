/*
 * Bitmap extensions for drawing, square cropping and corner rounding, all sharing an antialiased,
 * filtering, dithering Paint. draw paints onto the receiver itself, while drawEmpty paints onto a
 * new blank bitmap of the same size and density, which roundCorners uses so the source stays
 * untouched.
 */
package com.quavotro.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.media.ThumbnailUtils

/**
 * The receiver must be mutable, since Canvas rejects immutable bitmaps.
 */
fun Bitmap.draw(block: (Canvas, Paint) -> Unit): Bitmap = apply {
    val paint = Paint().apply {
        isAntiAlias = true
        isFilterBitmap = true
        isDither = true
    }
    block(Canvas(this), paint)
}

fun Bitmap.drawEmpty(block: (Canvas, Paint) -> Unit): Bitmap {
    return ImageUtils.createBitmap(width, height).also {
        it.density = density
        it.draw(block)
    }
}

fun Bitmap.resize(width: Int, height: Int = width): Bitmap {
    // A matching size returns the same instance, not a copy; otherwise ThumbnailUtils scales and
    // center-crops to the target.
    if (this.width == width && this.height == height) return this
    return ThumbnailUtils.extractThumbnail(this, width, height)
}

fun Bitmap.roundCorners(
    cornerRadius: Float,
    hasTopLeft: Boolean = true,
    hasTopRight: Boolean = true,
    hasBottomRight: Boolean = true,
    hasBottomLeft: Boolean = true,
): Bitmap {
    // First paints an opaque mask: a rounded rectangle, plus a filled quadrant for each disabled
    // corner; on 100×100, hasTopLeft=false fills 0..50 × 0..50 so that corner stays square.
    return drawEmpty { canvas, paint ->
        val bitmapWidth = width.toFloat()
        val bitmapHeight = height.toFloat()
        val rect = RectF(0f, 0f, bitmapWidth, bitmapHeight)
        paint.style = Paint.Style.FILL
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint)
        if (!hasTopLeft) { // top left
            canvas.drawRect(0f, 0f, bitmapWidth / 2, bitmapHeight / 2, paint)
        }
        if (!hasTopRight) { // top right
            canvas.drawRect(bitmapWidth / 2, 0f, bitmapWidth, bitmapHeight / 2, paint)
        }
        if (!hasBottomRight) { // bottom right
            canvas.drawRect(
                bitmapWidth / 2,
                bitmapHeight / 2,
                bitmapWidth,
                bitmapHeight,
                paint
            )
        }
        if (!hasBottomLeft) { // bottom left
            canvas.drawRect(0f, bitmapHeight / 2, bitmapWidth / 2, bitmapHeight, paint)
        }
        // SRC_IN keeps source pixels only where the mask is opaque, so this must come after all
        // mask drawing.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(this, 0f, 0f, paint)
    }
}
