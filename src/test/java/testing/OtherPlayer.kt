package testing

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
import android.os.Process
import android.service.notification.StatusBarNotification
import app.media.browser2.ConnectionState
import app.player2.PlayerController
import com.quavotro.BubbleService
import com.quavotro.metadata.LyricsNotificationService
import java.util.concurrent.CopyOnWriteArrayList
import org.greenrobot.eventbus.Subscribe
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

/**
 * Another music player on the host with its media session (run the test with the host shadows of
 * testing.HostMediaSessions): its notification reaches the app's listener, which hands
 * the session to the metadata service, so that it becomes the active player.
 */
class OtherPlayer(val packageName: String = "com.example.player") {
    private val app = RuntimeEnvironment.getApplication()
    /** What the player's session was asked to do. */
    val received = CopyOnWriteArrayList<String>()
    /** The metadata service, started by the first command that the test runs. */
    lateinit var service: ServiceController<BubbleService>
    val session: MediaSession

    companion object {
        /** Installs the player's app: a launcher activity "Tunes", no media browser service. */
        fun install(packageName: String) {
            val app = RuntimeEnvironment.getApplication()
            val activity = ComponentName(packageName, "$packageName.MainActivity")
            shadowOf(app.packageManager).run {
                installPackage(PackageInfo().apply { this.packageName = packageName; applicationInfo = ApplicationInfo().apply { this.packageName = packageName; nonLocalizedLabel = "Tunes" } })
                addActivityIfNotPresent(activity)
                addIntentFilterForActivity(activity, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
            }
            shadowOf(app).declareComponentUnbindable(activity)
        }
    }

    init {
        install(packageName)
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
            shadowOf(it).setPackageName(packageName)
            shadowOf(app.getSystemService(MediaSessionManager::class.java)).addController(it)
        }
    }

    /** Posts the player's notification; the listener sends the session to the metadata service. */
    fun post() {
        val notification = Notification.Builder(app, "media").build().apply {
            extras.putParcelable(Notification.EXTRA_MEDIA_SESSION, session.sessionToken)
        }
        Robolectric.buildService(LyricsNotificationService::class.java).create().get()
            .onNotificationPosted(StatusBarNotification(packageName, packageName, 1, null, Process.myUid(), 0, notification, Process.myUserHandle(), null, 0L))
    }

    /** Posts the notification and runs what the listener sent in the service, until it is connected. */
    fun connect(): OtherPlayer {
        post()
        val connected = object {
            var done = false
            @Subscribe fun onConnection(state: ConnectionState) { if (state.packageName == packageName && state.isConnected) done = true }
        }
        PlayerController.registerListener(app, connected)
        runCommand("com.evlato.metadata.ACTION_CONNECT_MEDIA_TOKEN")
        await("the connection") { connected.done }
        PlayerController.unregisterListener(app, connected)
        return this
    }

    /** The player plays: it becomes the active player. */
    fun play(positionMs: Long = 0) {
        session.setPlaybackState(PlaybackState.Builder()
            .setState(PlaybackState.STATE_PLAYING, positionMs, 1f).setActions(PlaybackState.ACTION_PLAY_PAUSE).build())
        await("the player to become active") { PlayerController.isPlaying() && PlayerController.getCurrentPackage() == packageName }
    }

    fun track(title: String, artist: String, durationMs: Long) = session.setMetadata(MediaMetadata.Builder()
        .putString(MediaMetadata.METADATA_KEY_MEDIA_ID, title)
        .putString(MediaMetadata.METADATA_KEY_TITLE, title)
        .putString(MediaMetadata.METADATA_KEY_ARTIST, artist)
        .putLong(MediaMetadata.METADATA_KEY_DURATION, durationMs)
        .build())

    /** The player's queue: (title, artist) pairs, queue ids from 1. */
    fun queue(vararg tracks: Pair<String, String>) = session.setQueue(tracks.mapIndexed { i, (title, artist) ->
        MediaSession.QueueItem(MediaDescription.Builder().setMediaId(title).setTitle(title).setSubtitle(artist).build(), i + 1L)
    })

    /** The next command that the app started the metadata service with. */
    fun nextCommand(action: String): Intent =
        generateSequence { shadowOf(app).nextStartedService }.first { it.action == action }

    /** Runs the app's next command of this kind in the service (started by the first), as the host delivers it. */
    fun runCommand(action: String): Intent = nextCommand(action).also {
        if (::service.isInitialized) service.withIntent(it).startCommand(0, 2)
        else service = Robolectric.buildService(BubbleService::class.java, it).create().startCommand(0, 1)
    }

    fun close() {
        if (::service.isInitialized) service.destroy()
    }
}
