package com.quavotro.utils

import android.animation.Animator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.view.animation.Interpolator
import android.view.animation.OvershootInterpolator
import app.util2.Point

/**
 * Utility methods to create animations. The block is executed when
 * animation is updated and onEnd when animation is finished.
 */
object AnimationUtils {

    /**
     * holders runs once. extract turns each frame into a T for block, and onEnd gets the last such
     * value once the animation ends, unless it was canceled.
     */
    fun <T : Any> createAnimator(
        holders: () -> Array<PropertyValuesHolder>,
        extract: (ValueAnimator) -> T,
        block: (value: T) -> Unit,
        onEnd: ((value: T) -> Unit)?,
        duration: Long,
        interpolator: Interpolator
    ): Animator {
        val holderArray = holders()
        val animator = ValueAnimator.ofPropertyValuesHolder(*holderArray)
        animator.interpolator = interpolator
        animator.duration = duration
        // Kept in a var so the cancel listener can clear it.
        var endBlock: ((value: T) -> Unit)? = onEnd
        // Stays null until the first update, so onEnd is skipped if no frame was ever delivered.
        var lastValue: T? = null
        animator.addUpdateListener { valueAnimator: ValueAnimator ->
            val value: T = extract(valueAnimator)
            lastValue = value
            block(value)
        }
        // Set listener to remove called onEnd when animator is canceled.
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {}
            override fun onAnimationCancel(animation: Animator) {
                // Android also calls onAnimationEnd after a cancel. Clearing here keeps onEnd from
                // running then. It stays cleared, so restarting this animator never calls onEnd
                // again.
                endBlock = null
            }
            override fun onAnimationRepeat(animation: Animator) {}
        })
        // Call onEnd with the last received value when the animation ends.
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                if (endBlock != null && lastValue != null) {
                    endBlock!!(lastValue!!)
                }
            }
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        return animator
    }

    /**
     * Create a new animation with specific value. A property name is fixed just to "x"
     * when receiving value from animation.
     *
     * @param duration The duration of the animation in ms.
     * @param interpolator The interpolator used for [Animator].
     * @param block The block to executed when animation is updated.
     * @param onEnd To be called when animation is finished.
     * @param values A list of float values of animation progress.
     * @return The created animation.
     */
    fun createFloatAnimation(
        duration: Long = 400,
        interpolator: Interpolator = OvershootInterpolator(),
        block: ((value: Float) -> Unit),
        onEnd: ((value: Float) -> Unit)? = null,
        vararg values: Float
    ): Animator {
        // The "x" name must be the same in the holder and in getAnimatedValue.
        return createAnimator(
            { arrayOf(PropertyValuesHolder.ofFloat("x", *values)) },
            { it.getAnimatedValue("x") as Float },
            block, onEnd, duration, interpolator
        )
    }

    /**
     * Create a new animation with specific point value of x/y axis.
     * A property names are fixed just to "x" and "y" when receiving value from animation.
     *
     * @param duration The duration of the animation in ms.
     * @param interpolator The interpolator used for [Animator].
     * @param onUpdate The block to executed when animation is updated.
     * @param onEnd To be called when animation is finished.
     * @param xValues A list of int values of x axis.
     * @param yValues A list of int values of y axis.
     * @return The created animation.
     */
    fun createPointAnimation(
        duration: Long = 400,
        interpolator: Interpolator = OvershootInterpolator(),
        onUpdate: (point: Point) -> Unit,
        onEnd: ((point: Point) -> Unit)? = null,
        xValues: IntArray,
        yValues: IntArray
    ): Animator {
        // Both axes animate over the same duration. With a linear interpolator, xValues [0, 100]
        // and yValues [0, 50] give Point(50, 25) halfway.
        return createAnimator(
            {
                arrayOf(
                    PropertyValuesHolder.ofInt("x", *xValues),
                    PropertyValuesHolder.ofInt("y", *yValues)
                )
            },
            { valueAnimator ->
                val x = valueAnimator.getAnimatedValue("x") as Int
                // ofInt holders yield Int values, so these casts match the holders above.
                val y = valueAnimator.getAnimatedValue("y") as Int
                Point(x, y)
            },
            onUpdate, onEnd, duration, interpolator
        )
    }
}
