package app.overlay.gesture

import app.util2.Point2

/**
 * Subclasses decide when a drag may begin and receive its movement and end.
 */
abstract class DragCallback {
    abstract fun canStart(start: Point2): Boolean
    abstract fun onMove(point: Point2)
    abstract fun onEnd(point: Point2)
}
