/*
 * Checks where the corner of a flung 150×150 bubble lands on a 1110×1920 screen, with x limited to
 * 0..960 and y to 0..1770. It also checks that distances come back squared.
 */
package app.util2

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GeometryUtilsTest {
    private val screen = Point(1110, 1920)
    private val bubble = Point(150, 150)

    /** The bubble flies from its position along the release velocity to the edge it meets first. */
    private fun fling(from: Point, velocity: Point) = GeometryUtils.clipToBounds(screen, bubble, from, from + velocity)

    @Test
    fun flingLandsOnTheEdgeInItsDirection() {
        assertEquals(Point(0, 500), fling(Point(900, 500), Point(-600, 0)))
        assertEquals(Point(960, 500), fling(Point(900, 500), Point(600, 0)))
        // The path meets y = 0 a third of the way along, at 1000 of 3000, so x moves 300/3 to
        // reach 600.
        assertEquals(Point(600, 0), fling(Point(500, 1000), Point(300, -3000)))
        assertEquals(Point(500, 1770), fling(Point(500, 500), Point(0, 2000)))
        assertEquals(Point(500, 0), fling(Point(500, 500), Point(0, -2000)))
    }

    @Test
    fun distanceIsSquared() {
        // Steps of 3 and 4 give 9 + 16 = 25.
        assertEquals(25.0, GeometryUtils.distanceSquared(Point(1, 1), Point(4, 5)), 0.0)
    }
}
