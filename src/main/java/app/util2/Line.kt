/*
 * Holds a line as slope and intercept. fromPoints derives both from two points in float
 * arithmetic.
 */
package app.util2

/* Line y = a * x + b */
data class Line(val a: Float, val b: Float) {
    companion object LineFactory {
        fun fromPoints(p1: Point, p2: Point): Line {
            val slope = (p1.y.toFloat() - p2.y) / (p1.x - p2.x)
            // For example, (0,1) and (2,5) give slope 2 and intercept 1.
            val intercept = p1.y - slope * p1.x
            return Line(slope, intercept)
        }
    }
}
