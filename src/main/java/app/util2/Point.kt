/*
 * An integer 2D point or vector with component-wise addition and subtraction.
 */
package app.util2

data class Point(val x: Int, val y: Int) {

    fun isZero() = x == 0 && y == 0

    operator fun minus(point: Point) = Point(x - point.x, y - point.y)

    operator fun plus(point: Point) = Point(x + point.x, y + point.y)
}
