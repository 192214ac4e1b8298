package app.overlay.touch

import app.util2.Point

/**
 * Supplies the sizes and positions that TouchHandler reads, and receives its drag
 * events.
 */
interface TouchCallback {
    val screenSize: Point
    val pressedProperty: Point
    val staticProperty: Point
    fun onDragEnd(pressedProperty: Point)
    fun onDragStart(point: Point)
    fun onDragMove(point: Point)
}
