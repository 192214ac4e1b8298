/*
 * Float form of AnimationData. It passes the start and end values, the in and out durations, an
 * optional interpolator and the update callback to the base class. When the base needs an
 * animator, it builds one with AnimationUtils.createFloatAnimation.
 */
package app.navbar

import android.animation.Animator
import android.view.animation.Interpolator
import com.quavotro.helper.AnimationData
import com.quavotro.utils.AnimationUtils

/**
 * By default to equals from and durationMsOut equals durationMsIn.
 */
class FloatAnimationData(
    from: Float,
    to: Float = from,
    durationMsIn: Long,
    durationMsOut: Long = durationMsIn,
    interpolator: Interpolator? = null,
    onUpdate: (Float) -> Unit
) : AnimationData<Float>(from, to, durationMsIn, durationMsOut, interpolator, onUpdate) {

    /**
     * Reorders the arguments to match createFloatAnimation: duration, interpolator, both
     * callbacks, then the start and end values.
     */
    override fun createAnimator(
        duration: Long,
        interpolator: Interpolator,
        elementFrom: Float,
        elementTo: Float,
        block: (Float) -> Unit,
        finishBlock: (Float) -> Unit
    ): Animator = AnimationUtils.createFloatAnimation(
        duration,
        interpolator,
        block,
        finishBlock,
        elementFrom, elementTo
    )
}
