/*
 * Drives the main screen's fourth tab, index 3, against an emptied database. Rows are saved
 * straight into the database, and a LYRICS_FOUND string posted on EventBus makes the list show the
 * new row. Tapping a row is checked against the app's player and lyrics panel. The second test
 * first detaches and reattaches the fragment, to show that the refresh still reaches a rebuilt
 * view.
 */
package app.ui.fragment

import com.quavotro.App
import com.quavotro.PlayingService
import com.quavotro.data.model.Audio
import com.quavotro.data.model.database.LyricsType
import com.quavotro.ui.main.MainScreen
import com.quavotro.ui.main.MainScreen.addTrack
import com.quavotro.ui.main.MainScreen.openTab
import com.quavotro.ui.main.MainScreen.row
import com.quavotro.ui.main.MainScreen.rows
import com.quavotro.ui.main.MainScreen.tap
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import io.quavotro.R
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.MediaStoreProvider

/** The history tab: the lyrics found before, with their track. */
@RunWith(RobolectricTestRunner::class)
class HistoryFragmentTest {
    @Before
    fun open() = MainScreen.emptyDatabase()

    @After
    fun close() = MainScreen.closeAll()

    private val app = MainScreen.app

    /**
     * The query takes the "artist - title" form. Both saves block until they finish, so the rows
     * exist before the screen reads them, and any given audio is linked to the query under this
     * app's package name.
     */
    private fun saveHistory(artist: String, title: String, lyrics: String, audio: Audio? = null) {
        val query = "$artist - $title"
        App.database.saveLyrics(query, query, lyrics, LyricsType.TYPE_QUAVOTRO).subscribeOn(Schedulers.io()).blockingAwait()
        audio?.let { App.database.saveTrackLyrics(app, query, app.packageName, it).subscribeOn(Schedulers.io()).blockingFirst() }
    }

    @Test
    fun listsTheHistoryAndAClickShowsItsLyricsAndPlaysItsTrack() {
        val uri = MediaStoreProvider.install().addTrack("/music/wombat.mp3", "Wombat Walk", "Marsupials")
        saveHistory("Marsupials", "Wombat Walk", "Dig a burrow", Audio("/music/wombat.mp3", "Wombat Walk", "Marsupials", null, 0, 180, null, uri))
        val screen = MainScreen.launch()
        val history = screen.get().openTab(3)
        // The 180 given to the Audio appears as 03:00 in the row.
        assertEquals(listOf("Wombat Walk", "03:00", "Marsupials", "Quavotro"), MainScreen.texts(history.rows().row("Wombat Walk")!!))

        // A search that finds lyrics adds them above.
        saveHistory("Marsupials", "Koala Nap", "Sleep all day")
        EventBus.getDefault().post("com.quavotro.action.LYRICS_FOUND")
        // The new row sits at the top, so the list is scrolled there before looking, in case the
        // row is out of view.
        MainScreen.await("the new row") { history.rows().scrollToPosition(0).let { history.rows().row("Koala Nap") != null } }
        val texts = MainScreen.texts(history.rows())
        // Comparing the indexes shows that the newer row is listed first.
        assertTrue(texts.indexOf("Koala Nap") < texts.indexOf("Wombat Walk"))

        history.rows().row("Wombat Walk")!!.tap()
        MainScreen.runPlayer()
        assertEquals("Wombat Walk", PlayingService.playlist.currentAudio?.title)
        assertTrue(screen.get().findViewById<SlidingUpPanelLayout>(R.id.slidingPanel).isPanelExpanded)
        assertTrue("Dig a burrow" in MainScreen.texts(screen.get().findViewById(R.id.lyricsView)))
    }

    @Test
    fun aRebuiltViewStillFollowsFoundLyrics() {
        val screen = MainScreen.launch()
        val history = screen.get().openTab(3)
        // As a pager does with a page out of reach: the view goes and comes back, the fragment stays.
        screen.get().supportFragmentManager.run {
            beginTransaction().detach(history).commitNow()
            beginTransaction().attach(history).commitNow()
        }
        // The rebuilt view settles before the event is posted, so the refresh has a live list to
        // update.
        MainScreen.settle()
        saveHistory("Marsupials", "Koala Nap", "Sleep all day")
        EventBus.getDefault().post("com.quavotro.action.LYRICS_FOUND")
        MainScreen.await("the new row") { history.rows().row("Koala Nap") != null }
    }
}
