/*
 * Drives the folders tab, tab 2 of the main screen, under Robolectric over MediaStoreProvider
 * rows, and reads the tab back as its visible texts. The first test opens a subfolder, goes back
 * up through the header, and saves a folder. It then checks that a relaunched screen opens in the
 * saved folder and plays from it. The second test checks that a saved folder with no tracks in the
 * store is dropped and the tab opens at /music instead. MainScreen.closeAll tears down each test.
 */
package com.quavotro.ui.main.tabs.fragment

import android.view.View
import com.quavotro.App
import com.quavotro.PlayingService
import com.quavotro.ui.main.MainScreen
import com.quavotro.ui.main.MainScreen.addTrack
import com.quavotro.ui.main.MainScreen.openTab
import com.quavotro.ui.main.MainScreen.rows
import com.quavotro.ui.main.MainScreen.tap
import io.quavotro.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.MediaStoreProvider

/** The folders tab. */
@RunWith(RobolectricTestRunner::class)
class FolderFragmentTest {
    @After
    fun close() = MainScreen.closeAll()

    @Test
    fun opensAFolderGoesUpSavesAFolderAndPlaysIt() {
        MediaStoreProvider.install().run {
            addTrack("/music/rock/one.mp3", "One", "Band")
            addTrack("/music/jazz/two.mp3", "Two", "Trio")
            addTrack("/music/rock/three.mp3", "Three", "Band")
        }
        var screen = MainScreen.launch()
        var folders = screen.get().openTab(2)
        val view = folders.requireView()
        // The top level is /music, the folder that holds every track, and each subfolder row shows
        // its name and track count: rock has 2 (one, three) and jazz has 1 (two).
        assertEquals(listOf("/music", "rock", "Tracks: 2", "jazz", "Tracks: 1"), MainScreen.texts(view))

        // Row 1 is jazz, because row 0 is rock. Inside a folder the header shows the path,
        // followed by each track's duration, title and artist.
        folders.rows().getChildAt(1).tap()
        assertEquals(listOf("/music/jazz", "03:00", "Two", "Trio"), MainScreen.texts(view))
        // Tapping the header goes up one level, from /music/jazz back to /music.
        view.findViewById<View>(R.id.header).tap()
        assertEquals("/music", MainScreen.texts(view)[0])

        folders.rows().getChildAt(0).tap()
        val save = view.findViewById<View>(R.id.buttonSaveFolder)
        assertFalse(save.isActivated)
        // Saving activates the button and stores the folder being shown, /music/rock, in the app
        // preferences.
        save.tap()
        assertTrue(save.isActivated)
        assertEquals("/music/rock", App.pref.folderPath)
        screen.destroy()

        // The saved folder is where the tab opens next time.
        screen = MainScreen.launch()
        folders = screen.get().openTab(2)
        // The relaunched tab opens at the saved /music/rock and lists its two tracks, One then
        // Three.
        assertEquals(listOf("/music/rock", "03:00", "One", "Band", "03:00", "Three", "Band"), MainScreen.texts(folders.requireView()))

        // Row 1 is Three, so it plays, and the queue is the folder's tracks in their listed order.
        folders.rows().getChildAt(1).tap()
        MainScreen.runPlayer()
        assertEquals("Three", PlayingService.playlist.currentAudio?.title)
        assertEquals(listOf("One", "Three"), PlayingService.playlist.queue.map { it.title })
    }

    @Test
    fun aSavedFolderWhoseFilesAreGoneFallsBackToTheLibraryRoot() {
        MediaStoreProvider.install().run {
            addTrack("/music/rock/one.mp3", "One", "Band")
            addTrack("/music/jazz/two.mp3", "Two", "Trio")
        }
        // No track lives under /music/pop, so this saved path points at nothing.
        App.pref.setFolderPath("/music/pop")
        val screen = MainScreen.launch()
        val view = screen.get().openTab(2).requireView()
        assertEquals(listOf("/music", "rock", "Tracks: 1", "jazz", "Tracks: 1"), MainScreen.texts(view))
        // Besides opening at /music, the tab clears the stale path from the preferences.
        assertEquals(null, App.pref.folderPath)

        view.findViewById<View>(R.id.header).tap()
        val save = view.findViewById<View>(R.id.buttonSaveFolder)
        // The button shows as activated at /music even though folderPath is null now, and tapping
        // it keeps the tab at /music.
        assertTrue(save.isActivated)
        save.tap()
        assertEquals("/music", MainScreen.texts(view)[0])
    }
}
