/*
 * Opens the library tab, index 1, over two tracks and checks its rows. It then clicks the second
 * row and checks what the app's player plays and which row's cover is marked.
 */
package app.ui.fragment

import android.view.View
import com.quavotro.PlayingService
import com.quavotro.ui.main.MainScreen
import com.quavotro.ui.main.MainScreen.rows
import io.quavotro.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The library tab. */
@RunWith(RobolectricTestRunner::class)
class PlayerTrackFragmentTest {
    @After
    fun close() = MainScreen.closeAll()

    @Test
    fun listsTheLocalAudioAndAClickPlaysItInTheAppsPlayer() {
        val library = MainScreen.openTabOverTwoTracks(1)
        // Each row yields its duration, title and artist, in list order.
        assertEquals(listOf("03:00", "One", "Band", "03:00", "Two", "Trio"), MainScreen.texts(library.rows()))

        library.rows().getChildAt(1).performClick()
        MainScreen.runPlayer()
        val playlist = PlayingService.playlist
        assertEquals("Two", playlist.currentAudio?.title)
        // Clicking one row queues the whole list in list order and starts at the clicked track.
        assertEquals(listOf("One", "Two"), playlist.queue.map { it.title })
        assertTrue(playlist.isPlaying) // playing
        // The playing track is marked in the list.
        val covers = (0..1).map { library.rows().getChildAt(it).findViewById<View>(R.id.imageCover).isSelected }
        assertEquals(listOf(false, true), covers)
    }
}
