/*
 * Base for reversible value animations. Subclasses build the concrete Animator, while
 * `startAnimation` picks the direction, duration and interpolator and feeds each frame to
 * `mBlock`. `currentValue` is updated on every frame, so a reversal mid-run starts from wherever
 * the last animation got to instead of jumping to an endpoint.
 */
package com.quavotro.helper

import android.animation.Animator
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.Interpolator

abstract class AnimationData<T>(
    var startValue: T,
    var endValue: T,
    val accelerateDuration: Long,
    val decelerateDuration: Long,
    val interpolator: Interpolator?,
    private val mBlock: (T) -> Unit
) {

    private var currentAnimator: Animator? = null

    private var currentValue: T = startValue

    fun startAnimation(forward: Boolean, delay: Long = 0, newFrom: T = startValue, newTo: T = endValue, doOnEnd: ((T) -> Unit)? = null) {
        // Cancelling keeps `currentValue` at the last frame; for example, a forward run from 0 to
        // 100 stopped at 40 reverses from 40 back to `newFrom`.
        val isAnimRunning = currentAnimator?.isStarted == true || currentAnimator?.isRunning == true
        if (isAnimRunning) currentAnimator?.cancel() else {
            // Idle start: forward begins at `newFrom`, backward begins at `newTo`.
            currentValue = if (forward) newFrom else newTo
        }
        // Forward decelerates towards `newTo`; backward accelerates back to `newFrom`. A
        // supplied interpolator overrides both.
        val (animatorInterpolator, animatorDuration, animatorToValue) = if (forward)
            Triple(interpolator ?: DecelerateInterpolator(), decelerateDuration, newTo) else
            Triple(interpolator ?: AccelerateInterpolator(), accelerateDuration, newFrom)

        currentAnimator = createAnimator(animatorDuration, animatorInterpolator, currentValue, animatorToValue, {
                value ->
            currentValue = value
            mBlock(value)
        }, { value -> doOnEnd?.invoke(value) }).apply { if (delay != 0L) startDelay = delay; start() }
    }

    abstract fun createAnimator(duration: Long, interpolator: Interpolator, fromValue: T, toValue: T, updateBlock: (T) -> Unit, finishBlock: (T) -> Unit): Animator
}
