package app.navbar

import android.animation.Animator
import android.view.animation.Interpolator
import app.util2.Point2
import com.quavotro.helper.AnimationData
import com.quavotro.utils.AnimationUtils

/**
 * Animates a Point2 as two int tracks, one for x and one for y. to defaults to from and
 * durationMsOut to durationMsIn.
 */
internal class ColorAnimation(
        from: Point2,
        to: Point2 = from,
        durationMsIn: Long,
        durationMsOut: Long = durationMsIn,
        interpolator: Interpolator? = null,
        onUpdate: (Point2) -> Unit
) : AnimationData<Point2>(from, to, durationMsIn, durationMsOut, interpolator, onUpdate) {

    override fun createAnimator(
            duration: Long,
            interpolator: Interpolator, startValue: Point2, endValue: Point2,
            block: (Point2) -> Unit, finishBlock: (Point2) -> Unit
    ): Animator = AnimationUtils.createPointAnimation(
            duration,
            interpolator,
            block,
            finishBlock,
            intArrayOf(startValue.x, endValue.x), intArrayOf(startValue.y, endValue.y)
    )
}
