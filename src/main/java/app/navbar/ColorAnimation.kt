package app.navbar

import android.animation.Animator
import android.view.animation.Interpolator
import app.util2.Point2
import com.quavotro.helper.AnimationData
import com.quavotro.utils.AnimationUtils

/**
 * Animates a Point2 as two int tracks, one for x and one for y. endValue defaults to startValue
 * and decelerateDuration to accelerateDuration.
 */
internal class ColorAnimation(
        startValue: Point2,
        endValue: Point2 = startValue,
        accelerateDuration: Long,
        decelerateDuration: Long = accelerateDuration,
        interpolator: Interpolator? = null,
        block: (Point2) -> Unit
) : AnimationData<Point2>(startValue, endValue, accelerateDuration, decelerateDuration, interpolator, block) {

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
