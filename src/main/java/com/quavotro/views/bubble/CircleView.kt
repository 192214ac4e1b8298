/*
 * Hosts the collapsed bubble layout on a hardware layer and shakes it on request.
 * startShakeAnimation builds one 350 ms point animation whose x moves the view sideways and whose
 * y, divided by 1000, sets rotation in degrees, and keeps it in animator so a shake already
 * underway is not restarted.
 */
package com.quavotro.views.bubble

import android.animation.Animator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.CycleInterpolator
import android.widget.FrameLayout
import app.util2.scaleInt
import com.quavotro.utils.AnimationUtils
import io.quavotro.R

internal class CircleView : FrameLayout {
    private var animator: Animator? = null

    constructor(context: Context) : super(context) {
        initView(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(context, attrs)
    }

    private fun initView(context: Context, attrs: AttributeSet?) {
        setLayerType(LAYER_TYPE_HARDWARE, null)
        val view = LayoutInflater.from(context).inflate(R.layout.view_collapsed, this, false)
        addView(view)
    }

    fun startShakeAnimation() {
        // Either flag means a shake is underway, so the call returns without replacing animator.
        if (animator?.isRunning == true || animator?.isStarted == true) return
        // CycleInterpolator(1f) runs one sine cycle, which ends back at its starting value.
        animator = AnimationUtils.createPointAnimation(
            350,
            CycleInterpolator(1f),
            { point -> translationX = point.x.toFloat(); rotation = point.y / 1000f },
            xValues = translationRange,
            yValues = rotationRange
        )
        animator!!.start()
    }

    companion object {
        /**
         * Peak offsets: x reaches 5 scaled pixels, and y's 20000 becomes 20 degrees after the
         * division by 1000.
         */
        private val translationRange = intArrayOf(0, 5.scaleInt())
        private val rotationRange = intArrayOf(0, 20000)
    }
}
