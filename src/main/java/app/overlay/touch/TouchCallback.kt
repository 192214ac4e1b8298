package app.overlay.touch

import app.util2.Point2

/**
 * Supplies the sizes and positions that TouchHandler reads, and receives its drag
 * events.
 */
interface TouchCallback {
    val screenSize: Point2
    val pressedProperty: Point2
    val staticProperty: Point2
    fun onDragEnd(pressedProperty: Point2)
    fun onDragStart(point: Point2)
    fun onDragMove(point: Point2)
}
