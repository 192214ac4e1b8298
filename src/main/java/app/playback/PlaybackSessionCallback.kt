/*
 * Bridges a media session to the player. Session commands go to MediaQueueHelper, and PlayerState
 * events are pushed back to the session as repeat mode, shuffle mode, metadata, playback state and
 * queue. The session is created active with this object as its callback. The constructor registers
 * for state events and publishes the starting modes. Event numbers 0 to 4 choose which part to
 * refresh, and the queue list is built off the caller's thread. release detaches from the state
 * and deactivates and releases the session.
 */
package app.playback

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import app.navbar.AppLogger
import app.player.PlayerState
import app.util2.io
import com.quavotro.media.MediaQueueHelper
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.util.Observable
import java.util.Observer

class PlaybackSessionCallback(context: Context, private var queueHelper: MediaQueueHelper,
                              private var queueData: PlayerState) : MediaSessionCompat.Callback(), Observer {

    private val session = MediaSessionCompat(context, "quavotro_media_session").apply {
        setCallback(this@PlaybackSessionCallback)
        setActive(true)
    }
    private var queueSubscription: Disposable? = null

    val sessionToken: MediaSessionCompat.Token
        get() = session.sessionToken

    /**
     * One builder is reused for every playback state. Its action mask tells controllers which
     * commands this session accepts.
     */
    private val playbackState = PlaybackStateCompat.Builder().apply {
        setActions(
                PlaybackStateCompat.ACTION_PLAY
                        or PlaybackStateCompat.ACTION_PAUSE
                        or PlaybackStateCompat.ACTION_PLAY_PAUSE
                        or PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID
                        or PlaybackStateCompat.ACTION_PLAY_FROM_URI
                        or PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                        or PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                        or PlaybackStateCompat.ACTION_STOP
                        or PlaybackStateCompat.ACTION_SEEK_TO
                        or PlaybackStateCompat.ACTION_SKIP_TO_QUEUE_ITEM
                        or PlaybackStateCompat.ACTION_SET_REPEAT_MODE
                        or PlaybackStateCompat.ACTION_SET_SHUFFLE_MODE
        )
    }

    init {
        queueData.addObserver(this)
        // Later changes come as events; the player's modes at the start are published here.
        updateRepeatMode()
        updateShuffleMode()
    }

    override fun update(observable: Observable?, data: Any?) {
        // Payloads that are not Int are ignored. The codes match those QueueSyncObserver handles:
        // 0 loop mode, 1 shuffle, 2 index, 4 queue.
        val event = data as? Int ?: return
        when (event) {
            0 -> updateRepeatMode()
            1 -> updateShuffleMode()
            2 -> updateMetadata()
            3 -> updatePlaybackState()
            4 -> loadQueue()
        }
    }

    private fun updateRepeatMode() {
        session.setRepeatMode(
                when (queueData.loopMode) {
                    // Player mode 0 maps to ALL and 1 to ONE. Any other value maps to NONE, the
                    // reverse of onSetRepeatMode below.
                    0 -> PlaybackStateCompat.REPEAT_MODE_ALL
                    1 -> PlaybackStateCompat.REPEAT_MODE_ONE
                    else -> PlaybackStateCompat.REPEAT_MODE_NONE
                }
        )
    }

    private fun updateMetadata() {
        // Nothing is published while there is no current audio.
        queueData.currentAudio?.run {
            val currentQueueSize: Long = queueData.queue.size.toLong()
            // The index is zero-based and the track number one-based: index 2 is published as
            // track 3.
            val currentMusicTrack = queueData.index + 1L
            session.setMetadata(MediaMetadataCompat.Builder().apply {
                putLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER, currentMusicTrack)
                putLong(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS, currentQueueSize)
                putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, musicUri?.toString())
                putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist)
                // Seconds become milliseconds, so a 215 second track is published as 215000.
                putLong(MediaMetadataCompat.METADATA_KEY_DURATION, durationSec * 1000L)
                putString(MediaMetadataCompat.METADATA_KEY_ALBUM, album)
                putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, musicUri?.toString())
                putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, cover)
                putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, coverUri?.toString())
            }
                    .build())
            // A newly selected track is reported at position 0 instead of asking the helper for
            // the player's position.
            updatePlaybackState(0L)
        }
    }

    /**
     * The default position is read from the helper on each call. Speed 1 is reported whether the
     * state is playing or paused.
     */
    private fun updatePlaybackState(position: Long = queueHelper.getCurrentPosition().toLong()) {
        playbackState.run {
            setState(
                    if (queueData.isPlaying) PlaybackStateCompat.STATE_PLAYING else PlaybackStateCompat.STATE_PAUSED,
                    position,
                    1f
            )
            session.setPlaybackState(build())
        }
    }

    private fun loadQueue() {
        // Any build still running is disposed, so its older list never reaches setQueue after a
        // newer one.
        queueSubscription?.dispose()
        val queueObservable = io.reactivex.Observable.fromCallable {
            // The copy is taken when the callable runs in the background, so the loop works on a
            // snapshot of the queue.
            val audios = queueData.queue.toList()
            // A single builder serves every item. All six fields are set on each pass, so no value
            // carries over from the previous item.
            val builder = MediaDescriptionCompat.Builder()
            val data = ArrayList<MediaSessionCompat.QueueItem>()
            audios.forEachIndexed { index, audio ->
                val description = builder.run {
                    setTitle(audio.title)
                    setSubtitle(audio.artist)
                    setDescription(audio.durationSec.toString())
                    setMediaId(audio.musicUri?.toString())
                    setIconBitmap(audio.cover)
                    setIconUri(audio.coverUri)
                    build()
                }
                // The queue id is the item's position in the list. onSkipToQueueItem passes it
                // straight to playAt.
                data.add(MediaSessionCompat.QueueItem(description, index.toLong()))
            }
            data
        }
        queueSubscription = queueObservable.io()
                .subscribe(Consumer { session.setQueue(it) }, ErrorLogger)
    }

    private fun updateShuffleMode() {
        session.setShuffleMode(
                if (queueData.isShuffled) PlaybackStateCompat.SHUFFLE_MODE_ALL
                else PlaybackStateCompat.SHUFFLE_MODE_NONE
        )
    }

    fun release() {
        queueData.deleteObserver(this)
        session.setActive(false)
        session.release()
    }

    override fun onSkipToNext() = queueHelper.skipToNext()

    override fun onSkipToPrevious() = queueHelper.skipToPrevious()

    override fun onPause() = queueHelper.pausePlayer()

    override fun onPlay() = queueHelper.playCurrent()

    override fun onSetRepeatMode(mode: Int) {
        // An invalid mode leaves the repeat mode unchanged. GROUP is handled the same as ALL.
        if (mode == PlaybackStateCompat.REPEAT_MODE_INVALID) {
            return
        }
        // Player modes: 0 repeats the whole queue, 1 repeats one track, 2 does not repeat
        queueHelper.setRepeatMode(
                when (mode) {
                    PlaybackStateCompat.REPEAT_MODE_ONE -> 1
                    PlaybackStateCompat.REPEAT_MODE_ALL, PlaybackStateCompat.REPEAT_MODE_GROUP -> 0
                    else -> 2
                }
        )
    }

    override fun onSetShuffleMode(mode: Int) {
        // Any valid mode other than NONE, GROUP included, turns shuffling on as player value 1.
        if (mode == PlaybackStateCompat.SHUFFLE_MODE_INVALID) {
            return
        }
        queueHelper.setShuffleMode(
                when (mode) {
                    PlaybackStateCompat.SHUFFLE_MODE_NONE -> 0
                    else -> 1
                }
        )
    }

    override fun onStop() = queueHelper.stopPlayer()

    override fun onPlayFromMediaId(mediaId: String?, extras: Bundle?) {
        // The string is parsed as a URI and handled the same way as onPlayFromUri.
        Uri.parse(mediaId)?.let { onPlayFromUri(it, null) }
    }

    override fun onPlayFromUri(uri: Uri?, extras: Bundle?) {
        uri?.let { queueHelper.playUri(it) }
    }

    override fun onSeekTo(pos: Long) {
        queueHelper.seekTo(pos.toInt())
        // The state is republished right after seeking, with the position read back from the
        // helper.
        updatePlaybackState()
    }

    override fun onSkipToQueueItem(queueId: Long) {
        // Queue ids come from Int list indexes in loadQueue, so narrowing them back to Int keeps
        // their value.
        queueHelper.playAt(queueId.toInt())
    }

    /**
     * Handles errors from the queue build, so a failure is logged instead of going to RxJava's
     * global error handler.
     */
    private object ErrorLogger : Consumer<Throwable> {
        override fun accept(error: Throwable) {
            AppLogger.instance.throwableM(error)
        }
    }
}
