/*
 * Checks the app preference store's per-orientation points and its one-time flag.
 */
package app.storage

import app.util2.Point
import com.quavotro.App
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PrefsStoreTest {
    private val pref = App.pref

    @Test
    fun pointsAreKeptPerOrientationAndOnlyAsWholePairs() {
        pref.setPoint(false, "pos", Point(10, 20))
        assertEquals(Point(10, 20), pref.getPoint(false, "pos"))
        // The boolean selects the orientation, so a point set for false is not seen for true.
        assertNull(pref.getPoint(true, "pos"))
        pref.setPoint(true, "pos", Point(30, 40))
        assertEquals(Point(30, 40), pref.getPoint(true, "pos"))
        assertEquals(Point(10, 20), pref.getPoint(false, "pos"))

        // Only the x half of a landscape size is written here, and getPoint gives null without
        // both halves.
        pref.preferences.edit().putInt("bubble_landscape_size_x", 5).commit()
        assertNull(pref.getPoint(true, "size"))
    }

    @Test
    fun runIfFirstTimeRunsTheBlockOnce() {
        var runs = 0
        assertTrue(pref.runIfFirstTime("flag") { runs++ })
        assertFalse(pref.runIfFirstTime("flag") { runs++ })
        assertEquals(1, runs)
    }
}
