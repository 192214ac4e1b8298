package app.overlay.gesture

import app.util2.Point2

abstract class DropCallback : DragCallback() {
    /**
     * Decides whether a drag from start ending at end counts as a drop.
     */
    abstract fun canDrop(start: Point2, end: Point2): Boolean
}
