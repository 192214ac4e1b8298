/*
 * Shows a progress bar only after a 500 ms delay but hides it at once, so a hide() that arrives
 * within the delay cancels the pending show. postPending keeps repeated show() calls from
 * restarting or stacking the delay, and attaching or detaching the view drops any pending show.
 */
package com.quavotro.views

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

class ContentLoadingProgressBar : ProgressBar {

    private var postPending = false
    private var hideRequested = false

    private val showRunnable = Runnable {
        postPending = false
        // If hide() was called after the post, the bar stays hidden.
        if (!hideRequested) {
            visibility = VISIBLE
        }
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun show() {
        hideRequested = false
        if (!postPending) {
            postDelayed(showRunnable, 500)
            postPending = true
        }
    }

    fun hide() {
        hideRequested = true
        removeCallbacks(showRunnable)
        postPending = false
        visibility = GONE
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        removeCallbacks(showRunnable)
        postPending = false
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeCallbacks(showRunnable)
        postPending = false
    }
}
