/*
 * Tests the main screen's player panel with host media sessions and controllers shadowed, so that
 * the panel can follow another app's player and the app's own PlayingService. Before each test, a
 * temporary JSON file holding one song backs a local LyricsServer, whose address replaces
 * quavotro.lyrics.url, and the lyrics database is emptied because Robolectric keeps it for the
 * whole JVM. After each test, MainScreen.closeAll ends the screens, services and players, then the
 * server stops and the property is restored. panel looks up the fragment's view on every read, so
 * each test must set screen by launching before using it.
 */
package com.quavotro.ui.main

import android.content.ComponentName
import android.content.Intent
import android.service.media.MediaBrowserService
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.SeekBar
import app.player2.PlayerController
import app.ui.settings.SettingsDialogFragment
import com.quavotro.BubbleService
import com.quavotro.PlayingService
import com.quavotro.search.remote.workers.LyricsServer
import com.quavotro.ui.main.MainScreen.addTrack
import com.quavotro.ui.main.MainScreen.drag
import com.quavotro.ui.main.MainScreen.openTab
import com.quavotro.ui.main.MainScreen.rows
import com.quavotro.views.ContentLoadingProgressBar
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import io.quavotro.R
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import testing.HostMediaController
import testing.HostMediaSession
import testing.MediaStoreProvider
import testing.OtherPlayer
import testing.setProperty

/** The player panel: its controls act on the active player, its lyrics search and its settings. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HostMediaSession::class, HostMediaController::class])
class PlaybackFragmentTest {
    /**
     * Set by each test through MainScreen.launch.
     */
    private lateinit var screen: ActivityController<MainActivity>
    private lateinit var lyrics: LyricsServer
    private lateinit var restoreLyricsUrl: () -> Unit
    /**
     * A getter, so each read finds the view in the current activity.
     */
    private val panel get() = screen.get().supportFragmentManager.findFragmentById(R.id.playbackFragment)!!.requireView()

    @Before
    fun open() {
        // A temporary file removed when the JVM exits.
        val songs = File.createTempFile("lyrics", ".json").apply { deleteOnExit() }
        // The single song that the lyrics search test expects to find by artist and title.
        songs.writeText("""[{"lyrics": "Words of the song", "artist": "Band", "title": "Song"}]""")
        lyrics = LyricsServer(songs)
        restoreLyricsUrl = setProperty("quavotro.lyrics.url", lyrics.url())
        // Clears lyrics stored by earlier tests in the same JVM.
        MainScreen.emptyDatabase()
    }

    @After
    fun close() {
        MainScreen.closeAll()
        lyrics.close()
        restoreLyricsUrl()
    }

    @Test
    fun controlsActOnTheActivePlayer() {
        screen = MainScreen.launch()
        // A player starts while the screen is open: the panel follows it.
        val player = OtherPlayer().also { MainScreen.onClose(it::close) }.connect()
        player.play(5_000)
        player.track("Song", "Band", 200_000)
        MainScreen.settle()
        assertEquals(listOf("Song", "Band"), MainScreen.texts(panel.findViewById(R.id.panelControls)))
        // An activated play/pause button marks the player as playing.
        assertTrue(panel.findViewById<View>(R.id.imagePlayPause).isActivated)

        // Called only to drain the services started so far, so that the queue holds only what the
        // clicks below start.
        MainScreen.startedServices()
        for (control in intArrayOf(R.id.imagePlayPause, R.id.imageNext, R.id.imagePrevious)) {
            panel.findViewById<View>(control).performClick()
        }
        val seekBar = panel.findViewById<SeekBar>(R.id.seekbar)
        // Calls the listener in the order that a real touch would: start, change with fromUser
        // true, stop.
        shadowOf(seekBar).onSeekBarChangeListener.run {
            onStartTrackingTouch(seekBar)
            // Progress 90 reaches the player as seek 90000, according to the assertion below.
            onProgressChanged(seekBar, 90, true)
            onStopTrackingTouch(seekBar)
        }
        // Delivers to the player the four commands that the clicks sent, in the order they were
        // sent.
        for (action in listOf("ACTION_PAUSE", "ACTION_NEXT", "ACTION_PREVIOUS", "SEEK_TO")) {
            player.runCommand("com.evlato.metadata.$action")
        }
        // Waits until all four commands have arrived before comparing them.
        MainScreen.await("the commands") { player.received.size == 4 }
        assertEquals(listOf("pause", "next", "previous", "seek 90000"), player.received)

        // Loop moves on from the player's mode (none) to one track; shuffle turns on.
        panel.findViewById<View>(R.id.buttonLoop).performClick()
        panel.findViewById<View>(R.id.buttonShuffle).performClick()
        assertEquals(player.packageName, player.nextCommand("com.evlato.metadata.ACTION_LOOP_TRACK").getStringExtra("player_package_name"))
        assertEquals(player.packageName, player.nextCommand("com.evlato.metadata.ACTION_SHUFFLE_ON").getStringExtra("player_package_name"))
    }

    @Test
    fun theShuffleIconFollowsTheOwnPlayersShuffleOnAndOff() {
        // Two tracks that the host media player can play, so the app's own player can start.
        MediaStoreProvider.install().run {
            addTrack("/music/one.mp3", "One", "Band")
            addTrack("/music/two.mp3", "Two", "Trio")
        }
        screen = MainScreen.launch()
        // Tapping the first row of tab 1 makes the app send a command to PlayingService, which
        // runPlayer waits for and then starts.
        screen.get().openTab(1).rows().getChildAt(0).performClick()
        val player = MainScreen.runPlayer()
        // The metadata service follows the own player through its media browser.
        val app = screen.get().application
        // Binding to PlayingService through the media browser interface returns the running
        // player's binder.
        val bind = Intent(MediaBrowserService.SERVICE_INTERFACE).setComponent(ComponentName(app, PlayingService::class.java))
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.component, player.get().onBind(bind))
        PlayerController.startBubble(app)
        // The metadata service is built from the last service intent started, which is the one
        // startBubble just started.
        val metadata = Robolectric.buildService(BubbleService::class.java, MainScreen.startedServices().last()).create().startCommand(0, 1)
        MainScreen.onClose { metadata.destroy() }
        // Continues only once the app's own package is the current player and is playing.
        MainScreen.await("the own player playing") { PlayerController.isCurrentPackage(app.packageName) && PlayerController.isPlaying() }

        for (mode in listOf("ON", "OFF")) {
            panel.findViewById<View>(R.id.buttonShuffle).performClick()
            // The shuffle click's intent is delivered to the metadata service by hand, and the
            // test waits for the player's shuffle state to match.
            metadata.withIntent(MainScreen.startedServices().last { it.action == "com.evlato.metadata.ACTION_SHUFFLE_$mode" }).startCommand(0, 2)
            MainScreen.await("shuffle $mode") { PlayerController.isShuffled() == (mode == "ON") }
        }
        MainScreen.settle()
        // After turning shuffle on and then off, the icon is back to its off drawable.
        assertEquals(R.drawable.ic_shuffle_off_playback, shadowOf(panel.findViewById<ImageView>(R.id.imageShuffle).drawable).createdFromResId)
    }

    @Test
    fun theTypedQueryIsSearchedAndItsLyricsShown() {
        screen = MainScreen.launch()
        screen.get().findViewById<SlidingUpPanelLayout>(R.id.slidingPanel).run { drag(20f, height - 20f, 0f) }
        val query = panel.findViewById<EditText>(R.id.editQuery)
        // The search button moves focus into the query field.
        panel.findViewById<View>(R.id.buttonSearch).performClick()
        assertTrue(query.isFocused)
        query.setText("Band Song")
        // The keyboard's search action starts the search, with no button press needed.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        MainScreen.await("the lyrics") { "Words of the song" in MainScreen.texts(panel.findViewById(R.id.lyricsView)) }
        // The server received exactly one query: the typed text.
        assertEquals(listOf("Band Song"), lyrics.queries())
    }

    @Test
    fun theLoadingCircleShowsAfterLeavingItsWindowWhileAShowWasPending() {
        screen = MainScreen.launch()
        val circle = panel.findViewById<ContentLoadingProgressBar>(R.id.progressCircleLoading)
        circle.show()
        (circle.parent as ViewGroup).run { removeView(circle); addView(circle) }
        circle.show()
        // The circle shows after a delay, so settling is needed before the check.
        MainScreen.settle()
        assertEquals(View.VISIBLE, circle.visibility)
    }

    @Test
    fun theSettingsIconOpensTheSettingsDialog() {
        screen = MainScreen.launch()
        // Taps the player panel open so that the settings button is on screen.
        screen.get().findViewById<SlidingUpPanelLayout>(R.id.slidingPanel).run { drag(20f, height - 20f, 0f) }
        val settings = panel.findViewById<View>(R.id.buttonSettings)
        assertTrue(settings.isShown)
        settings.performClick()
        MainScreen.settle()
        // The dialog is found by its class's simple name, which serves as its fragment tag.
        val dialog = screen.get().supportFragmentManager.findFragmentByTag(SettingsDialogFragment::class.java.simpleName) as SettingsDialogFragment
        assertTrue(dialog.isVisible)
        dialog.dialog!!.findViewById<View>(R.id.buttonClose).performClick()
        MainScreen.settle()
        // Closing the dialog removes its fragment from the manager.
        assertNull(screen.get().supportFragmentManager.findFragmentByTag(SettingsDialogFragment::class.java.simpleName))
    }
}
