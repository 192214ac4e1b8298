/*
 * Draws top and bottom shadow images clipped against a background image, so the background shows
 * only through the shadows' shape. The result is recorded into a Picture whenever the measured
 * size or a resource id changes, and onDraw just replays it; nothing is drawn until the view has a
 * positive size. Resource ids come from XML attributes, where backgroundId is required, or from
 * the setters.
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
import android.view.View
import android.view.ViewGroup

import androidx.core.content.res.getResourceIdOrThrow

import com.quavotro.utils.ViewUtils

import io.quavotro.R
import app.util2.ResourceHelper

class ForegroundShadowView : View {

    private var backgroundId = 0

    private var topShadowId = 0

    private var bottomShadowId = 0

    private val paint = Paint().apply {
        isAntiAlias = true
        isFilterBitmap = true
        isDither = true
    }

    private var cachedPicture: Picture? = null
    private var viewWidth = 0
    private var viewHeight = 0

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

    fun setBackgroundId(res: Int) {
        // Each setter rebuilds the recorded picture only when the id actually changes, then
        // redraws.
        if (backgroundId != res) {
            backgroundId = res
            rebuildPicture()
            invalidate()
        }
    }

    fun setTopShadowId(res: Int) {
        if (topShadowId != res) {
            topShadowId = res
            rebuildPicture()
            invalidate()
        }
    }

    fun setBottomShadowOffset(offset: Int) {
        // Bottom padding sets how far the bottom shadow sits above the view's bottom edge.
        if (paddingBottom != offset) {
            setPadding(paddingLeft, paddingTop, paddingRight, offset)
            // Nudge the left margin between 0 and 2 so the layout params change
            val margins = (layoutParams as ViewGroup.MarginLayoutParams).leftMargin
            ViewUtils.setMargins(
                this, if (margins < 2) margins + 1 else 0
            )
        }
    }

    private fun readAttributes(context: Context, attrs: AttributeSet?) {
        // The view draws into its own layer: a hardware layer from API level 23 and a software
        // layer below that.
        setLayerType(
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                LAYER_TYPE_HARDWARE else LAYER_TYPE_SOFTWARE, null
        )

        if (attrs != null) {
            val a = context.obtainStyledAttributes(
                attrs,
                R.styleable.ForegroundShadowView
            )
            try {
                // Throws if backgroundId is missing from the XML. Both shadow ids default to 0,
                // which means that shadow is skipped.
                backgroundId = a.getResourceIdOrThrow(R.styleable.ForegroundShadowView_backgroundId)
                topShadowId = a.getResourceId(R.styleable.ForegroundShadowView_topShadowId, 0)
                bottomShadowId = a.getResourceId(R.styleable.ForegroundShadowView_bottomShadowId, 0)
            } finally {
                a.recycle()
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val w = measuredWidth
        val h = measuredHeight
        // Zero sizes and unchanged sizes skip the rebuild, so repeated measure passes reuse the
        // recorded picture.
        if (w > 0 && h > 0 && (viewWidth != w || viewHeight != h)) {
            viewWidth = w
            viewHeight = h
            rebuildPicture()
        }
    }

    override fun onDraw(canvas: Canvas) {
        cachedPicture?.let {
            canvas.drawPicture(it)
        }
    }

    private fun rebuildPicture() {
        if (viewWidth > 0 && viewHeight > 0) {
            cachedPicture = Picture()
            val canvas = cachedPicture!!.beginRecording(viewWidth, viewHeight)
            drawShadows(canvas, viewWidth, viewHeight)
            cachedPicture!!.endRecording()
        }
    }

    private fun drawShadows(canvas: Canvas, width: Int, height: Int) {
        val bitmap = ResourceHelper.createBitmap(backgroundId, width, height)

        // The shared paint still holds SRC_IN from the previous rebuild, so it is cleared before
        // the shadows are drawn normally.
        paint.xfermode = null
        if (topShadowId != 0) {
            val topShadow = ResourceHelper.createBitmap(topShadowId, width)
            canvas.drawBitmap(topShadow, 0f, paddingTop.toFloat(), paint)
        }
        if (bottomShadowId != 0) {
            val bottomShadow = ResourceHelper.createBitmap(bottomShadowId, width)
            // The bottom shadow's lower edge sits paddingBottom above the view's bottom: height
            // 300, a 20 px shadow and padding 10 put its top at y 270.
            canvas.drawBitmap(
                bottomShadow, 0f, (height - bottomShadow.height - paddingBottom).toFloat(), paint
            )
        }
        // The background shows only where the shadows were drawn
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(bitmap, 0f, 0f, paint)
    }
}
