/*
 * Swaps the base pager's private scroller for a SpeedScroller at construction, then resets its
 * speed scale at each entry point. setCurrentItem applies the stored duration factor, and every
 * touch event applies the reciprocal of the scroll speed, which then holds for the settle after a
 * drag. setOnPageChangeListener wraps this class's own listener interface, which adds focus-lost
 * and focus-gained calls, as a listener on the base pager.
 */
package com.quavotro.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.animation.Interpolator
import android.widget.Scroller
import app.ui.scroll.SpeedScroller

/**
 * Pager whose page scrolls run through a SpeedScroller: page changes from code (tab clicks) take
 * the duration factor, settles after a swipe are sped up by the scroll speed.
 */
class ViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    androidx.viewpager.widget.ViewPager(context, attrs) {

    interface OnPageChangeListener {
        fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int)
        fun onPageSelected(position: Int)
        fun onPageFocusChanged(position: Int, focused: Boolean)
    }

    private var scrollDurationFactor = 1.0
    private var scrollSpeed = 1f
    private var pageChangeListener: androidx.viewpager.widget.ViewPager.OnPageChangeListener? = null

    // ViewPager keeps its scroller private, so the SpeedScroller takes its place by reflection.
    private val speedScroller: SpeedScroller = run {
        // Kotlin runs this initializer after the base constructor, so whatever the base pager put
        // in mScroller is replaced. getDeclaredField throws if either field name is absent, which
        // fails construction.
        val interpolatorField = androidx.viewpager.widget.ViewPager::class.java.getDeclaredField("sInterpolator")
        interpolatorField.isAccessible = true
        val scroller = SpeedScroller(context, interpolatorField.get(null) as Interpolator)
        val scrollerField = androidx.viewpager.widget.ViewPager::class.java.getDeclaredField("mScroller")
        scrollerField.isAccessible = true
        scrollerField.set(this, scroller as Scroller)
        scroller
    }

    fun setScrollDurationFactor(factor: Double) {
        scrollDurationFactor = factor
        speedScroller.setSpeedScale(factor)
    }

    fun setScrollSpeed(speed: Float) {
        scrollSpeed = speed
    }

    /**
     * Only this one-argument overload reapplies the factor; setCurrentItem(item, smoothScroll)
     * keeps whatever scale the last call or touch left.
     */
    override fun setCurrentItem(item: Int) {
        speedScroller.setSpeedScale(scrollDurationFactor)
        super.setCurrentItem(item)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // Example: a scroll speed of 2 gives a scale of 0.5.
        speedScroller.setSpeedScale(1.0 / scrollSpeed)
        return super.onTouchEvent(ev)
    }

    fun setOnPageChangeListener(listener: OnPageChangeListener?) {
        pageChangeListener?.let { removeOnPageChangeListener(it) }
        pageChangeListener = listener?.let {
            object : androidx.viewpager.widget.ViewPager.OnPageChangeListener {
                private var focusedPage = currentItem

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    it.onPageScrolled(position, positionOffset, positionOffsetPixels)
                }

                override fun onPageSelected(position: Int) {
                    it.onPageSelected(position)
                    // Example: with page 0 focused, selecting 2 calls onPageSelected(2), then
                    // onPageFocusChanged(0, false), then onPageFocusChanged(2, true); reselecting
                    // the focused page sends no focus calls.
                    if (position != focusedPage) {
                        it.onPageFocusChanged(focusedPage, false)
                        focusedPage = position
                        it.onPageFocusChanged(position, true)
                    }
                }

                override fun onPageScrollStateChanged(state: Int) {}
            }
        }
        pageChangeListener?.let { addOnPageChangeListener(it) }
    }
}
