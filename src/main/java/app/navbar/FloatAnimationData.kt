package app.navbar

import android.animation.Animator
import android.view.animation.Interpolator
import com.quavotro.helper.AnimationData
import com.quavotro.utils.AnimationUtils

/**
 * By default valueTo equals valueFrom and decelerateDuration equals accelerateDuration.
 */
class FloatAnimationData(
    valueFrom: Float,
    valueTo: Float = valueFrom,
    accelerateDuration: Long,
    decelerateDuration: Long = accelerateDuration,
    interpolator: Interpolator? = null,
    block: (Float) -> Unit
) : AnimationData<Float>(valueFrom, valueTo, accelerateDuration, decelerateDuration, interpolator, block) {

    /**
     * AnimationUtils takes the callbacks before the from and to values, which is the reverse of
     * this signature's order.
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
