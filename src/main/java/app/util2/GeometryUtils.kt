package app.util2

object GeometryUtils {

    /**
     * Squared, so no square root; enough for comparing distances.
     */
    fun distanceSquared(p1: Point, p2: Point): Double {
        return Math.pow((p1.x - p2.x).toDouble(), 2.0) + Math.pow((p1.y - p2.y).toDouble(), 2.0)
    }

    /**
     * Signs of the direction from p1 to p2 pick the edges tested and which corner of size leads.
     * The vertical edge is tried first, then the horizontal one; subtracting offset turns the
     * leading corner back into the origin.
     */
    fun clipToBounds(bounds: Point, size: Point, p1: Point, p2: Point): Point {
        val direction = p2 - p1
        if (direction.x == 0) return Point(p1.x, if (direction.y > 0) bounds.y - size.y else 0)
        val offset = Point(if (direction.x > 0) size.x else 0, if (direction.y > 0) size.y else 0)
        val line = shiftLine(Line.fromPoints(p1, p2), p1 + offset)
        val intersectionXPoint = pointAtX(line, if (direction.x > 0) bounds.x else 0)

        val intersectionPoint = when (isInBounds(intersectionXPoint, bounds)) {
            true -> intersectionXPoint
            false -> pointAtY(line, if (direction.y > 0) bounds.y else 0)
        }
        return intersectionPoint - offset
    }

    private fun pointAtX(line: Line, x: Int): Point {
        return Point(x, (line.a * x + line.b).toInt())
    }

    private fun pointAtY(line: Line, y: Int): Point {
        return Point(((y - line.b) / line.a).toInt(), y)
    }

    /**
     * Inclusive, so a point exactly on an edge counts as inside.
     */
    fun isInBounds(point: Point, bounds: Point): Boolean {
        return bounds.x >= point.x && point.x >= 0 &&
                bounds.y >= point.y && point.y >= 0
    }

    /**
     * Keeps the slope and moves the intercept so the line passes through point.
     */
    private fun shiftLine(line: Line, point: Point): Line {
        return Line(line.a, point.y - line.a * point.x)
    }
}
