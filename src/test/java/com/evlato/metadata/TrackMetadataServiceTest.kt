/*
 * Runs the metadata service against a fake other player that has its own media session, and
 * collects the UpdateEvent and ConnectionState events that reach a collector registered through
 * PlayerController. Before each test, a system property points at a local lyrics server backed by
 * a temp file holding an empty JSON array, and LyricsNotificationService is listed as an enabled
 * notification listener. tearDown unregisters the collector, closes the player and server, and
 * restores the property. Commands go out through PlayerController and are handed on with
 * runCommand, and the player's received list records what its transport controls got.
 */
package com.evlato.metadata

import android.app.Notification
import android.content.ComponentName
import android.content.Intent
import android.media.session.MediaSession
import android.provider.Settings
import android.support.v4.media.session.MediaSessionCompat
import app.media.browser2.ConnectionState
import app.media.browser2.UpdateEvent
import app.media.connection.AppGlobals
import app.media.connection.ResourceIds
import app.player2.PlayerController
import com.evlato.metadata.control.MediaTokenWrapper
import com.evlato.metadata.data.model.QueueBrowserItem
import com.quavotro.App
import com.quavotro.BubbleService
import com.quavotro.metadata.LyricsNotificationService
import com.quavotro.search.remote.workers.LyricsServer
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TestName
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import testing.HostMediaController
import testing.HostMediaSession
import testing.OtherPlayer
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import testing.setProperty

/** The metadata service (BubbleService in the manifest) follows and controls another player's session. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HostMediaSession::class, HostMediaController::class])
class TrackMetadataServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    @get:Rule
    val test = TestName()
    // Each test's player is another app: the metadata service's caches live for the process.
    private val player get() = "com.example." + test.methodName.take(12).lowercase()
    private val events = Events()
    private lateinit var other: OtherPlayer
    private lateinit var lyrics: LyricsServer
    private lateinit var restoreLyricsUrl: () -> Unit

    class Events {
        /**
         * A copy-on-write list, since events and the assertions that read it may run on different
         * threads.
         */
        val all = CopyOnWriteArrayList<Any>()
        @Subscribe fun onUpdate(event: UpdateEvent) { all += event }
        @Subscribe fun onConnection(event: ConnectionState) { all += event }
    }

    @Before
    fun setUp() {
        lyrics = LyricsServer(File.createTempFile("lyrics", ".json").apply { writeText("[]"); deleteOnExit() })
        restoreLyricsUrl = setProperty("quavotro.lyrics.url", lyrics.url())
        Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners",
            ComponentName(app, LyricsNotificationService::class.java).flattenToString())
        other = OtherPlayer(player)
        PlayerController.registerListener(app, events)
    }

    @After
    fun tearDown() {
        PlayerController.unregisterListener(app, events)
        other.close()
        lyrics.close()
        restoreLyricsUrl()
    }

    /**
     * Besides the condition, passes a lambda that describes the events so far and the commands the
     * player got.
     */
    private fun await(what: String, condition: () -> Boolean) =
        testing.await(what, 0, { "; events ${events.all}, player got ${other.received}" }, condition)

    /** What the UI sends through PlayerController reaches the service as a command. */
    private fun send(action: String, extras: Intent.() -> Unit = {}) {
        // extras runs with the Intent as receiver, so callers can call putExtra directly.
        PlayerController.sendIntent(app, action) { extras() }
        other.runCommand(action)
    }

    @Test
    fun sessionChangesBecomeEventsAndTheActivePlayersMetadataIsStored() {
        other.connect().play(5_000)
        // The 200_000 length is expected back as durationSec 200 in the stored row.
        other.track("Song", "Band", 200_000)

        // containsAll leaves the order of the two updates open, and the message prints every event
        // seen.
        assertTrue(events.all.toString(), events.all.containsAll(listOf(UpdateEvent(14, player), UpdateEvent(13, player))))
        assertEquals(player, PlayerController.getCurrentPackage())
        assertTrue(PlayerController.isPlaying())
        assertEquals("Song", PlayerController.getPlaybackInfo()?.title)
        // The service's notification names the active player.
        await("the foreground notification") {
            shadowOf(other.service.get()).lastForegroundNotification?.extras?.getCharSequence(Notification.EXTRA_SUB_TEXT) == "\u2022 $player"
        }
        // The row that the app reads back from track_metadata.db.
        await("the stored metadata") { AppGlobals.database.loadMetadata(player)?.run { title == "Song" && artist == "Band" && durationSec == 200L } == true }
    }

    @Test
    fun destroyedServiceEndsItsCommandThread() {
        fun commandThreads() = Thread.getAllStackTraces().keys.filter { it.name == "CommandThread" && it.isAlive }
        val before = commandThreads()
        val service = Robolectric.buildService(BubbleService::class.java).create()
        // Only threads that are new since the snapshot count, so command threads already running
        // in the process are left out.
        val started = commandThreads() - before.toSet()
        assertEquals(1, started.size)
        service.destroy()
        // It is awaited rather than checked at once, as it may still be running when destroy
        // returns.
        await("the command thread to end") { !started[0].isAlive }
    }

    @Test
    fun playerWithoutSessionOrBrowserFailsToConnect() {
        val silent = "com.example.silent"
        OtherPlayer.install(silent)
        App.bubbleServiceHolder.connectMediaBrowser(app, silent)
        other.runCommand("com.evlato.metadata.ACTION_CONNECT_MEDIA_BROWSER")
        await("the failed connection and its toast") {
            ConnectionState(silent, false) in events.all && ShadowToast.getTextOfLatestToast() == app.getString(ResourceIds.connection_error)
        }
    }

    @Test
    fun aCompatTokenMatchesOnlyItsOwnSession() {
        val token = MediaTokenWrapper(compatToken = MediaSessionCompat.Token.fromToken(other.session.sessionToken))
        assertTrue(token.matchesToken(other.session.sessionToken))
        // A session created just for this comparison has a different token, which must not match.
        assertFalse(token.matchesToken(MediaSession(app, "another").sessionToken))
    }

    @Test
    fun commandsReachThePlayersTransportControls() {
        other.connect().play()
        other.queue("a" to "A", "b" to "B")
        // Waiting for queue id 2 ensures that the queue reached the browser list before the click
        // command looks up that item.
        await("the player's queue") { PlayerController.getBrowserItems().any { it is QueueBrowserItem && it.queueId == 2L } }

        send("com.evlato.metadata.ACTION_PLAY")
        send("com.evlato.metadata.ACTION_PAUSE")
        send("com.evlato.metadata.ACTION_NEXT")
        send("com.evlato.metadata.ACTION_PREVIOUS")
        send("com.evlato.metadata.SEEK_TO") { putExtra("seek_to_time_ms", 42_000L) }
        val item = PlayerController.getBrowserItems().first { it is QueueBrowserItem && it.queueId == 2L }
        send("com.evlato.metadata.ACTION_CLICK_BROWSER") { putExtra("browser_item", item) }

        await("all commands") { other.received.size == 6 }
        // The 42_000L extra arrives as seek 42000 and the clicked item as queue item 2, in send
        // order.
        assertEquals(listOf("play", "pause", "next", "previous", "seek 42000", "queue item 2"), other.received)
    }
}
