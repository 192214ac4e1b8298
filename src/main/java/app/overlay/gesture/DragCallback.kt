package app.overlay.gesture

import app.util2.Point2

/**
 * Subclasses receive the start and the movement of a drag and decide whether it may end where it
 * is released.
 */
abstract class DragCallback {
    abstract fun canEnd(point: Point2): Boolean
    abstract fun onStart(point: Point2)
    abstract fun onMove(point: Point2)
}
