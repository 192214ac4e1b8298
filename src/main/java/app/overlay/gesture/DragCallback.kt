package app.overlay.gesture

import app.util2.Point

/**
 * Subclasses receive the start and the movement of a drag and decide whether it may end where it
 * is released.
 */
abstract class DragCallback {
    abstract fun canEnd(point: Point): Boolean
    abstract fun onStart(point: Point)
    abstract fun onMove(point: Point)
}
