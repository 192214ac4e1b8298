/*
 * Draws the TextView's text, then overlays a recorded bitmap that masks it. The paint uses DST_IN,
 * so text pixels stay visible only under opaque parts of the drawable. The drawable id is read
 * from XML at construction. onMeasure re-records the Picture whenever the measured size changes,
 * and onDraw replays it after the text. setShadowVisible toggles the effect, re-records the
 * Picture and, below Android M, switches the layer type.
 */
package com.quavotro.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Picture
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.os.Build
import android.util.AttributeSet
import android.widget.TextView
import app.navbar.AppLogger
import io.quavotro.R
import app.util2.ResourceHelper
import com.quavotro.utils.ImageUtils
import androidx.core.content.res.getResourceIdOrThrow

class ShadowTextView : TextView {

    private var picture: Picture? = null

    private var shadowWidth = 0
    private var shadowHeight = 0
    private var resId = 0
    private var shadowEnabled = false

    /**
     * This runs after the TextView constructor has applied the XML attributes, so currentTextColor
     * is the color set in XML; later text color changes do not reach this filter.
     */
    private val paint: Paint = Paint().apply {
        isAntiAlias = true
        isFilterBitmap = true
        isDither = true
        xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
        colorFilter = ImageUtils.createColorFilter(currentTextColor)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        readAttributes(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        readAttributes(context, attrs)
    }

    // Records the shadow bitmap into a picture sized to the measured view.
    private fun updatePicture() {
        // Nothing is recorded before the first measure or while the effect is disabled. An older
        // Picture is then kept, but onDraw skips it while disabled.
        if (shadowEnabled && shadowWidth > 0 && shadowHeight > 0) {
            val pic = Picture().also {
                picture = it
            }
            val canvas = pic.beginRecording(shadowWidth, shadowHeight)
            drawShadow(canvas, shadowWidth, shadowHeight)
            pic.endRecording()
        }
    }

    private fun drawShadow(canvas: Canvas, width: Int, height: Int) {
        val bitmap = ResourceHelper.createBitmap(resId, width, height)
        canvas.drawBitmap(bitmap, 0f, 0f, paint)
    }

    private fun readAttributes(context: Context, attrs: AttributeSet?) {
        // From Android M on the view gets a hardware layer, and before that a software one, so the
        // DST_IN blend acts on the view's own offscreen buffer.
        setLayerType(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) LAYER_TYPE_HARDWARE else LAYER_TYPE_SOFTWARE, null)
        if (attrs == null) return
        context.obtainStyledAttributes(attrs, R.styleable.ShadowTextView).also {
            try {
                // This throws when the layout omits shadowDrawable; recycle still runs in finally.
                // Without attrs, resId stays 0.
                resId = it.getResourceIdOrThrow(R.styleable.ShadowTextView_shadowDrawable)
                AppLogger.instance
            } finally {
                it.recycle()
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (shadowEnabled) {
            // The Picture is replayed after super.onDraw so the text is already on the layer when
            // the mask is applied.
            picture?.also { canvas.drawPicture(it) }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val width = measuredWidth
        val height = measuredHeight

        if (width > 0 && height > 0) {
            // The Picture is re-recorded only on a change: 200×48 followed by 200×48 again does
            // nothing, while 240×48 records a new Picture.
            if (shadowWidth != width || shadowHeight != height) {
                shadowWidth = width
                shadowHeight = height
                updatePicture()
            }
        }
    }

    fun setShadowVisible(visible: Boolean) {
        if (shadowEnabled != visible) {
            shadowEnabled = visible
            // On M and later the hardware layer from readAttributes stays; on earlier versions a
            // software layer is used only while the effect is on.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                setLayerType(
                    if (visible) LAYER_TYPE_SOFTWARE else LAYER_TYPE_NONE,
                    null
                )
            }
            updatePicture()
            invalidate()
        }
    }
}
