/*
 * Tracks whether a ScrollView's content is at its top or bottom edge and reports changes to one
 * listener. Edges are recomputed after each measure, after the finger lifts if the drag had
 * already stopped scrolling, and 200 ms after the last vertical scroll change when no finger is
 * down, which covers flings.
 */
package com.quavotro.views

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ScrollView

/**
 * ScrollView with edges notifications
 */
class EdgeScrollView : ScrollView {

    fun interface OnEdgeScrollListener {
        fun onEdgeChanged(view: EdgeScrollView, atTop: Boolean, atBottom: Boolean)
    }

    private var edgeScrollListener: OnEdgeScrollListener? = null

    private var scrollEndRunnable: Runnable? = null
    private var isDragging = false
    private var isScrolling = false
    private var atTop = false
    private var atBottom = false

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun setOnEdgeScrollListener(onEdgeScrollListener: OnEdgeScrollListener) {
        this.edgeScrollListener = onEdgeScrollListener
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        updateEdges()
    }

    private fun updateEdges(loc: Int = scrollY) {
        val top: Boolean
        val bottom: Boolean

        val height = height
        // A first child is required whenever measure or scroll handling runs.
        val child = getChildAt(0)
        val h = child.height

        // With height 500 and child height 1200, scroll 0 gives top only, 300 gives neither, and
        // 700 reaches 1200 and gives bottom only. Content no taller than the view counts as both.
        if (h <= height) {
            top = true
            bottom = true
        } else if (height + loc < h) {
            bottom = false
            top = loc <= 0
        } else {
            bottom = true
            top = false
        }

        // The listener hears only changes, and both flags start false, so a first result with
        // either edge true is reported.
        if (this.atTop != top || this.atBottom != bottom) {
            this.atTop = top
            this.atBottom = bottom
            edgeScrollListener?.onEdgeChanged(this, top, bottom)
        }
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        if (oldt != t) {
            scrollEndRunnable?.let {
                removeCallbacks(it)
            }

            // The runnable keeps the position t from the change that posted it. Each new change
            // replaces it, so only the last change before a 200 ms pause runs.
            scrollEndRunnable = Runnable {
                if (isScrolling && !isDragging) {
                    updateEdges(t)
                }
                isScrolling = false
                scrollEndRunnable = null
            }
            postDelayed(scrollEndRunnable, 200)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val action = event.action
        val `val` = super.onTouchEvent(event)
        when (action) {
            MotionEvent.ACTION_MOVE -> {
                isDragging = true
                isScrolling = true
            }
            MotionEvent.ACTION_UP -> {
                // Every move sets both flags, so this holds only when the scroll-end runnable has
                // already cleared isScrolling while the finger rested.
                if (isDragging && !isScrolling) {
                    updateEdges()
                }
                isDragging = false
            }
        }
        return `val`
    }
}
