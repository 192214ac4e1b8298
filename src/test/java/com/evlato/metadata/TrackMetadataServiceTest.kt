package com.evlato.metadata

import android.app.Notification
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.media.MediaDescription
import android.media.MediaMetadata
import android.media.session.MediaController
import android.media.session.MediaSession
import android.media.session.MediaSessionManager
import android.media.session.PlaybackState
import android.os.Looper
import android.os.Process
import android.provider.Settings
import android.service.notification.StatusBarNotification
import app.media.browser2.ConnectionState
import app.media.browser2.UpdateEvent
import app.media.connection.AppGlobals
import app.media.connection.ResourceIds
import app.player2.PlayerController
import com.evlato.metadata.data.model.QueueBrowserItem
import com.quavotro.App
import com.quavotro.BubbleService
import com.quavotro.metadata.LyricsNotificationService
import com.quavotro.search.remote.workers.LyricsServer
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TestName
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import testing.HostMediaController
import testing.HostMediaSession
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

/** The metadata service (BubbleService in the manifest) follows and controls another player's session. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HostMediaSession::class, HostMediaController::class])
class TrackMetadataServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    @get:Rule
    val test = TestName()
    // Each test's player is another app: the metadata service's caches live for the process.
    private val player get() = "com.example." + test.methodName.take(12).lowercase()
    private val received = CopyOnWriteArrayList<String>()
    private val events = Events()
    private lateinit var session: MediaSession
    private lateinit var service: ServiceController<BubbleService>
    private lateinit var lyrics: LyricsServer

    class Events {
        val all = CopyOnWriteArrayList<Any>()
        @Subscribe fun onUpdate(event: UpdateEvent) { all += event }
        @Subscribe fun onConnection(event: ConnectionState) { all += event }
    }

    @Before
    fun setUp() {
        lyrics = LyricsServer(File.createTempFile("lyrics", ".json").apply { writeText("[]"); deleteOnExit() })
        System.setProperty("quavotro.lyrics.url", lyrics.url())
        Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners",
            ComponentName(app, LyricsNotificationService::class.java).flattenToString())
        // The other player: an app with a launcher activity (no media browser service) and a media session.
        val activity = ComponentName(player, "$player.MainActivity")
        shadowOf(app.packageManager).run {
            installPackage(PackageInfo().apply { packageName = player; applicationInfo = ApplicationInfo().apply { packageName = player } })
            addActivityIfNotPresent(activity)
            addIntentFilterForActivity(activity, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
        shadowOf(app).declareComponentUnbindable(activity)
        session = MediaSession(app, "player").apply {
            setCallback(object : MediaSession.Callback() {
                override fun onPlay() { received += "play" }
                override fun onPause() { received += "pause" }
                override fun onSkipToNext() { received += "next" }
                override fun onSkipToPrevious() { received += "previous" }
                override fun onSeekTo(pos: Long) { received += "seek $pos" }
                override fun onSkipToQueueItem(id: Long) { received += "queue item $id" }
            })
            isActive = true
        }
        MediaController(app, session.sessionToken).also {
            shadowOf(it).setPackageName(player)
            shadowOf(app.getSystemService(MediaSessionManager::class.java)).addController(it)
        }
        PlayerController.registerListener(app, events)
    }

    @After
    fun tearDown() {
        PlayerController.unregisterListener(app, events)
        if (::service.isInitialized) service.destroy()
        lyrics.close()
        System.clearProperty("quavotro.lyrics.url")
    }

    private fun await(what: String, condition: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        fail("timed out waiting for $what; events ${events.all}, player got $received")
    }

    private fun nextService(action: String): Intent =
        generateSequence { shadowOf(app).nextStartedService }.first { it.action == action }

    /** The player's notification reaches the listener, which hands its session to the service. */
    private fun connect() {
        val notification = Notification.Builder(app, "media").build().apply {
            extras.putParcelable(Notification.EXTRA_MEDIA_SESSION, session.sessionToken)
        }
        Robolectric.buildService(LyricsNotificationService::class.java).create().get()
            .onNotificationPosted(StatusBarNotification(player, player, 1, null, Process.myUid(), 0, notification, Process.myUserHandle(), null, 0L))
        service = Robolectric.buildService(BubbleService::class.java, nextService("com.evlato.metadata.ACTION_CONNECT_MEDIA_TOKEN"))
            .create().startCommand(0, 1)
        await("connection") { ConnectionState(player, true) in events.all }
    }

    private fun playing(position: Long) = session.setPlaybackState(PlaybackState.Builder()
        .setState(PlaybackState.STATE_PLAYING, position, 1f).setActions(PlaybackState.ACTION_PLAY_PAUSE).build())

    /** What the UI sends through PlayerController reaches the service as a command. */
    private fun send(action: String, extras: Intent.() -> Unit = {}) {
        PlayerController.sendIntent(app, action) { extras() }
        service.withIntent(nextService(action)).startCommand(0, 2)
    }

    @Test
    fun sessionChangesBecomeEventsAndTheActivePlayersMetadataIsStored() {
        connect()
        playing(5_000)
        session.setMetadata(MediaMetadata.Builder()
            .putString(MediaMetadata.METADATA_KEY_MEDIA_ID, "song-1")
            .putString(MediaMetadata.METADATA_KEY_TITLE, "Song")
            .putString(MediaMetadata.METADATA_KEY_ARTIST, "Band")
            .putLong(MediaMetadata.METADATA_KEY_DURATION, 200_000)
            .build())

        assertTrue(events.all.toString(), events.all.containsAll(listOf(UpdateEvent(14, player), UpdateEvent(13, player))))
        assertEquals(player, PlayerController.getPackageName2())
        assertTrue(PlayerController.isPlaying())
        assertEquals("Song", PlayerController.getPlaybackInfo()?.title)
        // The service's notification names the active player.
        await("the foreground notification") {
            shadowOf(service.get()).lastForegroundNotification?.extras?.getCharSequence(Notification.EXTRA_SUB_TEXT) == "\u2022 $player"
        }
        // The row that the app reads back from track_metadata.db.
        await("the stored metadata") { AppGlobals.database.loadBrowserItem(player)?.run { title == "Song" && artist == "Band" && durationSec == 200L } == true }
    }

    @Test
    fun playerWithoutSessionOrBrowserFailsToConnect() {
        val silent = "com.example.silent"
        val activity = ComponentName(silent, "$silent.MainActivity")
        shadowOf(app.packageManager).run {
            installPackage(PackageInfo().apply { packageName = silent; applicationInfo = ApplicationInfo().apply { packageName = silent } })
            addActivityIfNotPresent(activity)
            addIntentFilterForActivity(activity, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
        shadowOf(app).declareComponentUnbindable(activity)
        App.bubbleServiceHolder.connectMediaBrowser(app, silent)
        service = Robolectric.buildService(BubbleService::class.java, nextService("com.evlato.metadata.ACTION_CONNECT_MEDIA_BROWSER"))
            .create().startCommand(0, 1)
        await("the failed connection and its toast") {
            ConnectionState(silent, false) in events.all && ShadowToast.getTextOfLatestToast() == app.getString(ResourceIds.connection_error)
        }
    }

    @Test
    fun commandsReachThePlayersTransportControls() {
        connect()
        playing(0)
        session.setQueue(listOf("a", "b").mapIndexed { i, id ->
            MediaSession.QueueItem(MediaDescription.Builder().setMediaId(id).setTitle(id).build(), i + 1L)
        })
        await("the player's queue") { PlayerController.getBrowserItems().any { it is QueueBrowserItem && it.queueId == 2L } }

        send("com.evlato.metadata.ACTION_PLAY")
        send("com.evlato.metadata.ACTION_PAUSE")
        send("com.evlato.metadata.ACTION_NEXT")
        send("com.evlato.metadata.ACTION_PREVIOUS")
        send("com.evlato.metadata.SEEK_TO") { putExtra("seek_to_time_ms", 42_000L) }
        val item = PlayerController.getBrowserItems().first { it is QueueBrowserItem && it.queueId == 2L }
        send("com.evlato.metadata.ACTION_CLICK_BROWSER") { putExtra("browser_item", item) }

        await("all commands") { received.size == 6 }
        assertEquals(listOf("play", "pause", "next", "previous", "seek 42000", "queue item 2"), received)
    }
}
