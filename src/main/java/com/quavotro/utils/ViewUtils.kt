/*
 * Android view helpers for measuring a view or estimating text height after the next UI-thread
 * post, building a text layout from a TextView's text size, reading a view's on-screen bounds, and
 * changing its size, margins and padding through its layout params. The post-based methods report
 * through a callback because the measurement runs later, when the view's message queue reaches it.
 */
package com.quavotro.utils

import android.graphics.Rect
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import app.util2.Point

import kotlin.math.min

object ViewUtils {

    fun getFullHeight(view: View, block: (Int) -> Unit) {
        postMeasure(view) {
            block(it.y)
        }
    }

    fun postMeasure(view: View, block: (Point) -> Unit) {
        // Measuring with UNSPECIFIED specs gives the view's unconstrained size, which can exceed
        // what its parent would allow.
        view.post {
            view.measure(
                View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED
            )
            block(Point(view.measuredWidth, view.measuredHeight))
        }
    }

    fun postLineHeight(tv: TextView, maxLines: Int, block: (Int) -> Unit) {
        tv.post {
            block(estimateLineHeight(tv, maxLines))
        }
    }

    private fun estimateLineHeight(view: TextView, maxLines: Int): Int {
        val layout = createStaticLayout(view, 0)
        if (layout != null) {
            val estimateLines = min(layout.lineCount, maxLines)
            // Scales the height of the laid-out lines up to maxLines. With 2 lines ending at 40 px
            // and maxLines 4, the factor is 2.0 and the result is 80. maxLines must be at least 1,
            // because estimateLines - 1 is used as a line index.
            val linesPerStaticLayout = (maxLines / estimateLines.toFloat())
            val estimateHeight = layout.getLineBottom(estimateLines - 1)
            return (estimateHeight * linesPerStaticLayout).toInt()
        }
        return 0
    }

    fun createStaticLayout(tv: TextView, width: Int): StaticLayout? {
        if (tv.text.isNullOrBlank()) {
            return null
        }

        // A fresh paint copies only the text size from the TextView, so its typeface and other
        // paint settings are not carried over.
        val textPaint = TextPaint()
        textPaint.isAntiAlias = true
        textPaint.textSize = tv.textSize

        return StaticLayout(
            tv.text.toString(), textPaint, width,
            Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true
        )
    }

    fun getScreenRect(view: View): Rect {
        val screenLeftTop = getScreenLocation(view)
        return Rect(
            screenLeftTop.x, screenLeftTop.y,
            screenLeftTop.x + view.width, screenLeftTop.y + view.height
        )
    }

    fun getScreenLocation(view: View): Point {
        val xy = IntArray(2)
        view.getLocationOnScreen(xy)
        return Point(xy[0], xy[1])
    }

    fun setSize(view: View, width: Int? = null, height: Int? = null) {
        var lp = view.layoutParams
        if (lp == null) {
            lp = ViewGroup.LayoutParams(
                width ?: ViewGroup.LayoutParams.WRAP_CONTENT,
                height ?: ViewGroup.LayoutParams.WRAP_CONTENT
            )
        } else {
            // When no given dimension differs from the current params, nothing is reassigned and
            // no layout pass is requested.
            if ((height == null || lp.height == height) && (width == null || lp.width == width)) {
                return
            }
            if (height != null) lp.height = height
            if (width != null) lp.width = width
        }
        view.layoutParams = lp
        view.requestLayout()
    }

    fun setMargins(
        view: View,
        left: Int? = null,
        top: Int? = null,
        right: Int? = null,
        bottom: Int? = null
    ) {
        // Requires the view's params to be MarginLayoutParams; reassigning them makes the new
        // margins take effect.
        val lp = view.layoutParams as ViewGroup.MarginLayoutParams
        if (left != null) lp.leftMargin = left
        if (top != null) lp.topMargin = top
        if (right != null) lp.rightMargin = right
        if (bottom != null) lp.bottomMargin = bottom
        view.layoutParams = lp
    }

    fun setPaddings(view: View, left: Int, top: Int, right: Int, bottom: Int) {
        view.setPadding(left, top, right, bottom)
    }
}
