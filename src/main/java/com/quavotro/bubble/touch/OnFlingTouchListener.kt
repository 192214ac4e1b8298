package com.quavotro.bubble.touch

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import app.overlay.touch.FlingCallback
import app.overlay.touch.TouchHandler
import app.util2.GeometryUtils
import app.util2.Point
import app.util2.scaleFloat
import com.quavotro.App
import com.quavotro.utils.AnimationUtils
import kotlin.math.abs

class OnFlingTouchListener(callback: FlingCallback) : TouchHandler<FlingCallback>(callback) {

    // минимальная скорость свайпа
    companion object {
        /**
         * Minimum release speed in px/sec. A release counts as a fling when either axis is faster
         * than this.
         */
        private val flingThreshold: Float = scaleFloat(200f)
    }

    private var velocityTracker: VelocityTracker? = null // трекер для вычисления скорости
    private var maxFlingVelocity: Float = 0f // максимальная скорость свайпа

    init {
        // Caps the velocity reported by computeVelocity, so a fling target is never further than
        // this many pixels from the release point.
        maxFlingVelocity = ViewConfiguration.get(App.INSTANCE).scaledMaximumFlingVelocity.toFloat()
    }

    /**
     * Returns false when no onTouch event has arrived since the last release, so there is nothing
     * to measure.
     */
    override fun finishDrag(event: MotionEvent): Boolean {
        // если трекера скорости нет
        if (velocityTracker == null) {
            // обработка не произошла
            return false
        }

        // текущее положение
        val pressed = mCallback.pressedProperty

        // вычисляем скорость
        val velocity = computeVelocity(event)

        // освобождаем трекер
        releaseVelocityTracker()

        // вычисляем цель анимации
        val flingTarget = computeFlingTarget(mStaticProperty, pressed, velocity)

        // свайп, только если его разрешает callback
        if (mCallback.canSwipe(pressed, flingTarget)) {
            // The tracker is already released here, so the onEnd check sees null unless a new
            // touch starts during the animation.
            startTransitionAnimation(mStaticProperty, pressed, flingTarget)
        } else {
            // переходим к onDragEnd
            mCallback.onDragEnd(pressed)
        }

        // обработка произошла
        return true
    }

    private fun releaseVelocityTracker() {
        // Recycled trackers go back to a pool. The field must be nulled so the next onTouch
        // obtains a fresh one.
        velocityTracker!!.recycle()
        velocityTracker = null
    }

    private fun computeVelocity(event: MotionEvent): Point {
        // id указателя
        val pointerId = event.getPointerId(0)
        // вычисляем скорость [px/sec]
        velocityTracker!!.computeCurrentVelocity(1000, maxFlingVelocity)
        return Point(
            velocityTracker!!.getXVelocity(pointerId).toInt(), // вычисляем скорость по оси x
            velocityTracker!!.getYVelocity(pointerId).toInt()  // вычисляем скорость по оси y
        )
    }

    private fun computeFlingTarget(staticProperties: Point, pressed: Point, velocity: Point): Point {
        // A fast move on either axis is enough. A slow release falls back to the nearer side edge
        // and keeps y.
        return if (abs(velocity.x) > flingThreshold || abs(velocity.y) > flingThreshold) {
            // вычисляем и возвращаем финишную точку из скорости пальца в момент свайпа
            GeometryUtils.clipToBounds(mScreenSize, staticProperties, pressed, pressed.plus(velocity))
        } else {
            // если скорость недостаточная - свайпаем влево или вправо до границы
            snapToEdge(pressed, staticProperties)
        }
    }

    // вычисление финишной точки при свайпе влево или вправо в зависимости от положения бабла
    private fun snapToEdge(position: Point, staticProperties: Point): Point {
        // Compares the bubble's centre with the screen's centre, and a tie goes right. E.g. width
        // 1080, bubble 100, x 490: 540 >= 540, so it snaps to x 980.
        return if (position.x + staticProperties.x/2 >= mScreenSize.x/2)
            Point(mScreenSize.x - staticProperties.x, position.y) // снэп вправо
        else Point(0, position.y)                                     // снэп влево
    }

    private fun startTransitionAnimation(staticProperties: Point, pressed: Point, target: Point) {
        // массив точек для анимации
        val xValuesList = mutableListOf<Int>(pressed.x, target.x)
        val yValues = intArrayOf(pressed.y, target.y)

        // выпилить, если надо отключить анимацию с рикошетом о финишную точку
        if (target.y == 0 && target.x != 0 && target.x != mScreenSize.x - staticProperties.x) {
            xValuesList.add(target.x)
            xValuesList.add(snapToEdge(target, staticProperties).x)
        }

        val xValues = xValuesList.toIntArray()

        // ключевые точки для анимации
        AnimationUtils.createPointAnimation(onUpdate = { point -> mCallback.onDragMove(point) },
                                            onEnd = { if (velocityTracker == null) mCallback.onDragEnd(it) },
                                            xValues = xValues, yValues = yValues).start()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // Obtained on the first event of a gesture and fed every event until finishDrag releases
        // it.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain()
        }
        velocityTracker!!.addMovement(event)
        return super.onTouch(v, event)
    }
}
