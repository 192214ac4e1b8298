/*
 * Checks the queue tab, tab 0, in two setups. With only local tracks, it lists them and a tap
 * plays one in PlayingService. With an OtherPlayer connected through the HostMediaSession and
 * HostMediaController shadows, it lists that player's queue and marks the current item, and a tap
 * reaches the player's session as a skip to that queue item.
 */
package com.quavotro.ui.main.tabs.fragment

import android.view.View
import app.player2.PlayerController
import com.evlato.metadata.data.model.QueueBrowserItem
import com.quavotro.PlayingService
import com.quavotro.ui.main.MainScreen
import com.quavotro.ui.main.MainScreen.openTab
import com.quavotro.ui.main.MainScreen.rows
import com.quavotro.ui.main.MainScreen.tap
import io.quavotro.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import testing.HostMediaController
import testing.HostMediaSession
import testing.OtherPlayer

/** The queue tab: the active player's queue, or the local audio while the app's own player has none. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HostMediaSession::class, HostMediaController::class])
class QueueTrackFragmentTest {
    @After
    fun close() = MainScreen.closeAll()

    @Test
    fun withoutAnotherPlayerItListsTheLocalAudioAndAClickPlaysIt() {
        val queue = MainScreen.openTabOverTwoTracks(0)
        assertEquals(listOf("03:00", "One", "Band", "03:00", "Two", "Trio"), MainScreen.texts(queue.rows()))
        queue.rows().getChildAt(0).tap()
        MainScreen.runPlayer()
        assertEquals("One", PlayingService.playlist.currentAudio?.title)
    }

    @Test
    fun anotherPlayersQueueIsListedAndAClickSkipsToTheItem() {
        // connect posts the player's notification and runs the connect command in the metadata
        // service until the app reports the package connected.
        val player = OtherPlayer("org.example.tunes").also { MainScreen.onClose(it::close) }.connect()
        player.play()
        // Queue ids start at 1, so First is 1 and Second is 2. The track call then makes First the
        // current item.
        player.queue("First" to "Band", "Second" to "Trio")
        player.track("First", "Band", 180_000)
        // The screen launches only once the app holds both queue items, so the list is complete
        // when it is first drawn.
        MainScreen.await("the player's queue") { PlayerController.getBrowserItems().count { it is QueueBrowserItem } == 2 }
        val screen = MainScreen.launch()
        val queue = screen.get().openTab(0)
        // Each row shows the title, the artist, and the player's app label Tunes, the label that
        // OtherPlayer.install gives the package.
        assertEquals(listOf("First", "Band", "Tunes", "Second", "Trio", "Tunes"), MainScreen.texts(queue.rows()))
        // The player's current track is marked.
        assertEquals(listOf(true, false), (0..1).map { queue.rows().getChildAt(it).findViewById<View>(R.id.imageCover).isSelected })

        queue.rows().getChildAt(1).tap()
        // The tap starts the metadata service with a click command, and runCommand delivers it.
        // The skip then reaches the session's onSkipToQueueItem through the controller proxy.
        player.runCommand("com.evlato.metadata.ACTION_CLICK_BROWSER")
        MainScreen.await("the skip") { player.received.isNotEmpty() }
        // The tapped row is Second, whose queue id is 2.
        assertEquals(listOf("queue item 2"), player.received)
    }
}
