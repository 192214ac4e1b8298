package app.overlay.gesture

import app.util2.Point

/**
 * Subclasses decide when a drag may begin and receive its movement and end.
 */
abstract class DragCallback {
    abstract fun canStart(start: Point): Boolean
    abstract fun onMove(point: Point)
    abstract fun onEnd(point: Point)
}
