package app.overlay.touch

import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import app.util2.GeometryUtils
import app.util2.Point
import com.quavotro.App
import kotlin.math.max
import kotlin.math.min

/**
 * Turns raw touches into click or drag callbacks; a move counts as a drag only once it passes the
 * system touch slop.
 */
open class TouchHandler<T : TouchCallback>(val mCallback: T) : View.OnTouchListener {

    lateinit var mScreenSize: Point
        private set
    lateinit var mStaticProperty: Point
        private set
    private var pressedProperty: Point? = null
    private var downPoint: Point? = null
    private var dragOffset: Point? = null
    private var isDragging = false

    private var isBlocked = false

    /**
     * Squared so it can be compared with squared distances without a square root per event; e.g. a
     * slop of 8 gives 64.
     */
    private val touchSlopSquared: Double =
        ViewConfiguration.get(App.INSTANCE).scaledTouchSlop.let { it * it.toDouble() }

    init {
        initProperties()
    }

    /**
     * Sizes are cached, so call this again after the screen or view size changes, or bounds()
     * clamps with old values.
     */
    fun initProperties() {
        mStaticProperty = mCallback.staticProperty
        mScreenSize = mCallback.screenSize
    }

    // Keeps the view inside the screen for its static size.
    open fun Point.bounds(): Point {
        // Clamps to the range 0 to screen minus size; e.g. screen 1080, size 200 and x 1000 give
        // 880. If the view is larger than the screen, the result is 0.
        val x = max(0, min(mScreenSize.x - mStaticProperty.x, this.x))
        val y = max(0, min(mScreenSize.y - mStaticProperty.y, this.y))
        return Point(x, y)
    }

    fun toPoint(event: MotionEvent): Point {
        return Point(event.rawX.toInt(), event.rawY.toInt())
    }

    open fun finishDrag(event: MotionEvent): Boolean {
        mCallback.onDragEnd(mCallback.pressedProperty)
        return true
    }

    fun lockTouch() {
        isBlocked = true
    }

    fun unlockTouch() {
        isBlocked = false
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // While locked, returning false leaves the event unconsumed.
        if (isBlocked) {
            return false
        }

        return when (event.action) {

            MotionEvent.ACTION_DOWN -> {
                v.isPressed = true
                pressedProperty = mCallback.pressedProperty
                downPoint = toPoint(event)
                // Offset from the finger to the view origin, so the view keeps the spot where it
                // was grabbed while it follows the finger.
                dragOffset = pressedProperty!! - downPoint!!
                true
            }

            MotionEvent.ACTION_MOVE -> {
                // If we have no initial point, we're not tracking a touch. Ignore it.
                if (downPoint == null || dragOffset == null) return false

                val currentPoint = toPoint(event)

                if (isDragging) {
                    // Already dragging, so just move.
                    val newPoint = dragOffset!! + toPoint(event)
                    mCallback.onDragMove(newPoint.bounds())
                } else {
                    // Not yet dragging. Check if we've crossed the threshold.
                    if (GeometryUtils.distanceSquared(currentPoint, downPoint!!) > touchSlopSquared) {
                        // We've crossed the line! Notify the callback and set the state to dragging.
                        mCallback.onDragStart(currentPoint)
                        isDragging = true
                    }
                }
                // we've consumed this event.
                true
            }

            MotionEvent.ACTION_UP -> {
                v.isPressed = false

                if (isDragging) {
                    isDragging = false

                    // By default finishDrag reports the drag end with the current pressed property;
                    // its result becomes the return value.
                    if (downPoint != null) finishDrag(event) else false
                } else {
                    // If we were NOT dragging, it's a simple click.
                    v.performClick()
                    true
                }
            }

            MotionEvent.ACTION_CANCEL -> {
                // The gesture ends without a release, so the next one starts fresh.
                v.isPressed = false
                isDragging = false
                false
            }

            else -> false
        }
    }
}
