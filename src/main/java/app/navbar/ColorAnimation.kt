package app.navbar

import android.animation.Animator
import android.view.animation.Interpolator
import app.util2.Point
import com.quavotro.helper.AnimationData
import com.quavotro.utils.AnimationUtils

/**
 * Animates a Point as two int tracks, one for x and one for y. to defaults to from and
 * durationMsOut to durationMsIn.
 */
internal class ColorAnimation(
        from: Point,
        to: Point = from,
        durationMsIn: Long,
        durationMsOut: Long = durationMsIn,
        interpolator: Interpolator? = null,
        onUpdate: (Point) -> Unit
) : AnimationData<Point>(from, to, durationMsIn, durationMsOut, interpolator, onUpdate) {

    override fun createAnimator(
            duration: Long,
            interpolator: Interpolator, startValue: Point, endValue: Point,
            block: (Point) -> Unit, finishBlock: (Point) -> Unit
    ): Animator = AnimationUtils.createPointAnimation(
            duration,
            interpolator,
            block,
            finishBlock,
            intArrayOf(startValue.x, endValue.x), intArrayOf(startValue.y, endValue.y)
    )
}
