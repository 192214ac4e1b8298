/*
 * Draws an upward half-disk whose radius grows with progress, filled with a linear gradient
 * between two colours taken from XML attributes. The progress setter invalidates only on a real
 * change. onMeasure records the size and rebuilds the shader. Drawing and shader creation both
 * wait until the size is positive and neither colour is 0.
 */
package com.quavotro.views.bubble

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import io.quavotro.R

internal class GradientAnimation : View {
    var progress = 0f
        set(value) {
            // Skipping equal values avoids redundant redraws while an animation repeats a value.
            if (field != value) {
                field = value
                invalidate()
            }
        }

    private var width = 0f
    private var height = 0f

    private var startColor = 0
    private var endColor = 0

    private val paint = Paint().also {
        it.isAntiAlias = true
        it.isDither = true
        it.style = Paint.Style.FILL
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initAttributes(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initAttributes(context, attrs)
    }

    fun updateShader() {
        if (!isReady()) return

        // The gradient runs from the top-left corner to full width, a fixed fraction of width
        // down.
        paint.shader =
            LinearGradient(
                0f, 0f,
                width, width * 0.17606376f,
                startColor, endColor,
                Shader.TileMode.CLAMP
            )
    }

    private fun initAttributes(context: Context, attrs: AttributeSet?) {
        // Applied before the null check, so the hardware layer is set even without attributes.
        setLayerType(LAYER_TYPE_HARDWARE, null)

        // With no attributes, both colours stay 0 and the view never draws.
        attrs ?: return
        val a = context.obtainStyledAttributes(attrs, R.styleable.GradientAnimation)
        try {
            startColor = a.getColor(R.styleable.GradientAnimation_gradientStartColor, 0)
            endColor = a.getColor(R.styleable.GradientAnimation_gradientEndColor, 0)
        } finally {
            a.recycle()
        }
    }

    /**
     * A colour of 0 is treated as unset, so a styled transparent black also disables drawing.
     */
    private fun isReady() = width > 0 && height > 0 && startColor != 0 && endColor != 0


    override fun onDraw(canvas: Canvas) {
        if (!isReady()) return

        // The oval is width×progress square with its bottom at y = width, and the -180 to 0 sweep
        // fills its upper half. Example: width 400 and progress 0.5 give a radius-100 half-disk
        // centred at (200,400).
        canvas.drawArc(
            width / 2.0f * (1.0f - progress),
            width * (1.0f - progress),
            width / 2.0f * (1.0f + progress),
            width,
            -180f,
            180f,
            true,
            paint
        )
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val widthObtained = measuredWidth
        val heightObtained = measuredHeight
        // Zero measurements keep the previous size and shader instead of disabling the view.
        if (widthObtained > 0 && heightObtained > 0) {
            width = widthObtained.toFloat()
            height = heightObtained.toFloat()
            updateShader()
        }
    }
}
