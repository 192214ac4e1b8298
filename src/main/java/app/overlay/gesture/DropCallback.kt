/*
 * Extends DragCallback with a check on whether a start-to-end drop is allowed.
 */
package app.overlay.gesture

import app.util2.Point

abstract class DropCallback : DragCallback() {
    abstract fun canDrop(start: Point, end: Point): Boolean
}
