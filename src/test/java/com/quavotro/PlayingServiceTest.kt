package com.quavotro

import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.media.MediaPlayer
import android.service.media.MediaBrowserService
import android.support.v4.media.session.PlaybackStateCompat
import app.player2.PlayerController
import com.evlato.metadata.TrackMetadataService
import android.os.Looper
import app.util2.AudioRepository
import com.quavotro.data.model.Audio
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import io.reactivex.schedulers.Schedulers
import testing.HostMediaController
import testing.HostMediaSession
import testing.MediaStoreProvider
import java.util.concurrent.TimeUnit

/** The app's own player: a queue of the test's audio files played, skipped, looped, shuffled and restored. */
@RunWith(RobolectricTestRunner::class)
class PlayingServiceTest {
    @get:Rule
    val folder = TemporaryFolder()
    private val app = RuntimeEnvironment.getApplication()
    private val playlist = PlayingService.playlist
    private lateinit var queue: List<Audio>

    @Before
    fun setUp() {
        newProcess()
        val store = MediaStoreProvider.install()
        listOf("One", "Two", "Three").forEach { title ->
            val file = folder.newFile("$title.mp3").apply { writeBytes(ByteArray(64)) }
            val uri = store.addAudio(file.path, title, "Band", durationMs = 3_000L)
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), ShadowMediaPlayer.MediaInfo(3_000, 0))
        }
        // The queue as the app's track list reads it from the media store.
        queue = AudioRepository.searchAudio(app)
    }

    /** The player's state lives for the process; a new process starts with an empty one. */
    private fun newProcess() = playlist.run {
        deleteObservers()
        queue = mutableListOf()
        originalQueue = mutableListOf()
        index = 0
        loopMode = 0
        shuffleMode = 0
        playing = false
    }

    private fun await(what: String, condition: () -> Boolean) = testing.await(what, 0,
        { ": mode ${playlist.loopMode} state ${playlist.shuffleMode} session ${PlayerController.getRepeatMode()} ${PlayerController.isShuffled()}" }, condition)

    private fun <T : Service> start(service: ServiceController<T>, action: String) {
        val intent: Intent = generateSequence { shadowOf(app).nextStartedService }.first { it.action == action }
        service.withIntent(intent).startCommand(0, 1)
    }

    private fun send(service: ServiceController<PlayingService>, action: String, extras: (Intent) -> Unit = {}) {
        PlayingService.sendIntent(app, action, extras)
        // Each action is sent at most once per 100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)
        start(service, action)
    }

    /** A track list's click: play this audio with the list as the queue. */
    private fun play(service: ServiceController<PlayingService>, audio: Audio, list: List<Audio> = queue) {
        PlayingService.playPause(app, audio, list)
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)
        start(service, PlayingService.ACTION_PLAY_PAUSE)
    }

    private fun notification(): Notification? =
        shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(10)

    private fun awaitPlaying(title: String, position: String) = await("$title playing") {
        val n = notification()
        playlist.isPlaying && playlist.currentAudio?.title == title &&
            n?.extras?.getString(Notification.EXTRA_TITLE) == title && n.extras.getString(Notification.EXTRA_SUB_TEXT) == position
    }

    @Test
    fun playsAndSkipsThroughTheQueue() {
        val service = Robolectric.buildService(PlayingService::class.java).create()
        play(service, queue[0])
        awaitPlaying("One", "1/3")

        send(service, PlayingService.ACTION_NEXT)
        awaitPlaying("Two", "2/3")
        send(service, PlayingService.ACTION_PREVIOUS)
        send(service, PlayingService.ACTION_PREVIOUS)
        awaitPlaying("Three", "3/3")

        // Pause keeps the notification, out of the foreground.
        send(service, PlayingService.ACTION_PLAY_PAUSE)
        await("paused") { !playlist.isPlaying }
        service.destroy()
    }

    @Test
    fun completedTrackAdvancesByTheLoopMode() {
        val service = Robolectric.buildService(PlayingService::class.java).create()
        play(service, queue[0])
        awaitPlaying("One", "1/3")

        // Loop all: the next track follows.
        shadowOf(Looper.getMainLooper()).idleFor(3_100, TimeUnit.MILLISECONDS)
        awaitPlaying("Two", "2/3")
        // Loop one: the same track plays again (so play-pause pauses it).
        send(service, PlayingService.ACTION_LOOP) { it.putExtra("loop_mode", 1) }
        shadowOf(Looper.getMainLooper()).idleFor(3_100, TimeUnit.MILLISECONDS)
        assertEquals(1, playlist.index)
        send(service, PlayingService.ACTION_PLAY_PAUSE)
        await("Two paused") { !playlist.isPlaying }
        send(service, PlayingService.ACTION_PLAY_PAUSE)
        // No loop: the last track ends the queue.
        send(service, PlayingService.ACTION_LOOP) { it.putExtra("loop_mode", 2) }
        send(service, PlayingService.ACTION_NEXT)
        awaitPlaying("Three", "3/3")
        shadowOf(Looper.getMainLooper()).idleFor(3_100, TimeUnit.MILLISECONDS)
        assertEquals(2, playlist.index)
        // The end of the queue shows the player paused, and play-pause plays the last track again.
        await("paused at the end") { !playlist.isPlaying }
        send(service, PlayingService.ACTION_PLAY_PAUSE)
        awaitPlaying("Three", "3/3")
        service.destroy()
    }

    @Test
    fun pauseWhileTheTrackPreparesHolds() {
        // The player checks its states as a device's does.
        lateinit var player: MediaPlayer
        ShadowMediaPlayer.setCreateListener { created, shadow ->
            player = created
            shadow.invalidStateBehavior = ShadowMediaPlayer.InvalidStateBehavior.EMULATE
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, queue[0].musicUri!!), ShadowMediaPlayer.MediaInfo(3_000, 1_000))
        val service = Robolectric.buildService(PlayingService::class.java).create()
        play(service, queue[0])
        awaitPlaying("One", "1/3")
        // The session's pause comes while the track still prepares.
        service.get().mMediaSessionHelper.onPause()
        shadowOf(Looper.getMainLooper()).idleFor(1_100, TimeUnit.MILLISECONDS)
        assertEquals(listOf("One", false, false), listOf(playlist.currentAudio?.title, playlist.isPlaying, player.isPlaying))
        send(service, PlayingService.ACTION_PLAY_PAUSE)
        awaitPlaying("One", "1/3")
        assertTrue(player.isPlaying)
        service.destroy()
    }

    @Test
    fun shuffleOnAndOffKeepThePlayingTrackCurrent() {
        val service = Robolectric.buildService(PlayingService::class.java).create()
        play(service, queue[2])
        awaitPlaying("Three", "3/3")
        // Each shuffle reorders the queue at random; the index follows the playing track.
        repeat(6) { turn ->
            send(service, PlayingService.ACTION_SHUFFLE) { it.putExtra("shuffle_mode", 1 - turn % 2) }
            assertEquals("Three", playlist.currentAudio?.title)
        }
        // Shuffled, another list's click gives the queue; shuffle off keeps that list.
        send(service, PlayingService.ACTION_SHUFFLE) { it.putExtra("shuffle_mode", 1) }
        play(service, queue[1], listOf(queue[1], queue[0]))
        send(service, PlayingService.ACTION_SHUFFLE) { it.putExtra("shuffle_mode", 0) }
        assertEquals(listOf("Two", "One"), playlist.queue.map { it.title })
        assertEquals("Two", playlist.currentAudio?.title)
        service.destroy()
    }

    @Test
    fun shuffleAndQueueAreRestoredAfterTheServiceIsRecreated() {
        var service = Robolectric.buildService(PlayingService::class.java).create()
        play(service, queue[1])
        awaitPlaying("Two", "2/3")
        send(service, PlayingService.ACTION_SHUFFLE) { it.putExtra("shuffle_mode", 1) }
        // A shuffle that keeps the order changes no queue, so nothing is saved: shuffle until it moves.
        while (playlist.queue == queue) {
            send(service, PlayingService.ACTION_SHUFFLE) { it.putExtra("shuffle_mode", 0) }
            send(service, PlayingService.ACTION_SHUFFLE) { it.putExtra("shuffle_mode", 1) }
        }
        await("shuffled") { playlist.shuffleMode == 1 }
        assertEquals(queue, playlist.originalQueue)
        assertEquals(queue.toSet(), playlist.queue.toSet())
        send(service, PlayingService.ACTION_LOOP) { it.putExtra("loop_mode", 1) }
        val shuffled = playlist.queue.toList()
        val index = playlist.index
        await("the queue saved") { App.database.allAudios.subscribeOn(Schedulers.io()).blockingFirst().map { it.title } == shuffled.map { it.title } &&
            App.database.cachedAudios.subscribeOn(Schedulers.io()).blockingFirst().map { it.title } == queue.map { it.title } }
        service.destroy()

        newProcess()
        service = Robolectric.buildService(PlayingService::class.java).create()
        // The restore runs on an io thread and sets the shuffle state last.
        await("the queue restored") { playlist.queue.size == 3 && playlist.shuffleMode == 1 }
        assertEquals(shuffled.map { it.title }, playlist.queue.map { it.title })
        assertEquals(queue.map { it.title }, playlist.originalQueue.map { it.title })
        assertEquals(listOf(index, 1, 1), listOf(playlist.index, playlist.loopMode, playlist.shuffleMode))

        // Shuffle off brings back the original order.
        send(service, PlayingService.ACTION_SHUFFLE) { it.putExtra("shuffle_mode", 0) }
        assertEquals(queue.map { it.title }, playlist.queue.map { it.title })
        assertTrue(playlist.originalQueue.isEmpty())
        service.destroy()
    }

    @Test
    @Config(shadows = [HostMediaSession::class, HostMediaController::class])
    fun loopAndShuffleFromTheUiReachItThroughItsMediaBrowser() {
        val service = Robolectric.buildService(PlayingService::class.java).create()
        val bind = Intent(MediaBrowserService.SERVICE_INTERFACE).setComponent(ComponentName(app, PlayingService::class.java))
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.component, service.get().onBind(bind))
        // With no other player known, the metadata service connects to the app's own.
        PlayerController.startBubble(app)
        val metadata = Robolectric.buildService(BubbleService::class.java).create()
        start(metadata, "com.evlato.metadata.ACTION_CONNECT_MEDIA_BROWSER")
        play(service, queue[0])
        await("the own player active") { PlayerController.isCurrentPackage(app.packageName) && PlayerController.isPlaying() }
        // It starts looping the whole queue, and its session says so from the start.
        await("the loop mode of the start") { PlayerController.getRepeatMode() == PlaybackStateCompat.REPEAT_MODE_ALL }

        // The player panel's loop and shuffle buttons: from the whole queue to no loop.
        PlayerController.sendIntent(app, TrackMetadataService.getNextLoopAction(PlayerController.getRepeatMode())!!, null)
        start(metadata, "com.evlato.metadata.ACTION_LOOP_NEXT_STOP")
        await("no loop") { playlist.loopMode == 2 && PlayerController.getRepeatMode() == PlaybackStateCompat.REPEAT_MODE_NONE }
        PlayerController.sendIntent(app, if (PlayerController.isShuffled()) "com.evlato.metadata.ACTION_SHUFFLE_OFF" else "com.evlato.metadata.ACTION_SHUFFLE_ON", null)
        start(metadata, "com.evlato.metadata.ACTION_SHUFFLE_ON")
        await("shuffle on") { playlist.shuffleMode == 1 && PlayerController.isShuffled() }
        metadata.destroy()
        service.destroy()
    }
}
