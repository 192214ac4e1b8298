package app.util2

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GeometryUtilsTest {
    private val screen = Point2(1110, 1920)
    private val bubble = Point2(150, 150)

    /** The bubble flies from its position along the release velocity to the edge it meets first. */
    private fun fling(from: Point2, velocity: Point2) = GeometryUtils.clipToBounds(screen, bubble, from, from + velocity)

    @Test
    fun flingLandsOnTheEdgeInItsDirection() {
        assertEquals(Point2(0, 500), fling(Point2(900, 500), Point2(-600, 0)))
        assertEquals(Point2(960, 500), fling(Point2(900, 500), Point2(600, 0)))
        assertEquals(Point2(600, 0), fling(Point2(500, 1000), Point2(300, -3000)))
        assertEquals(Point2(500, 1770), fling(Point2(500, 500), Point2(0, 2000)))
        assertEquals(Point2(500, 0), fling(Point2(500, 500), Point2(0, -2000)))
    }

    @Test
    fun distanceIsSquared() {
        assertEquals(25.0, GeometryUtils.distanceSquared(Point2(1, 1), Point2(4, 5)), 0.0)
    }
}
