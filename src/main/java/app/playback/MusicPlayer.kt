/*
 * Wraps a MediaPlayer for music playback with audio focus, tracking the loaded uri and a playing
 * flag that drives a listener. load resets the player, prepares the new uri asynchronously, marks
 * it playing and requests focus. The prepared listener then starts playback only if the flag is
 * still set. play, pause, stop and seekTo do nothing while no uri is loaded. The focus helper is
 * given this object as its controller, and isFocused reads the flag.
 */
package app.playback

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.net.Uri
import android.os.PowerManager
import app.navbar.AppLogger
import audio.control.AudioFocusController
import com.quavotro.media.focus.AudioFocusHelper

class MusicPlayer(context: Context) : AudioFocusController {

    private val mediaPlayer: MediaPlayer

    var currentUri: Uri? = null
        private set
    /**
     * This is the intended state, not the engine's. load sets it before preparation finishes, so
     * it can be true while mediaPlayer.isPlaying is still false.
     */
    var playing: Boolean = false
        private set

    val position: Int
        get() = mediaPlayer.currentPosition

    private var playingListener: ((playing: Boolean) -> Unit)? = null

    private var completionListener: (() -> Unit)? = null

    init {
        mediaPlayer = MediaPlayer().apply {
            setAudioAttributes(
                    AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .build()
            )
            setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK)
            audioSessionId
            setOnCompletionListener {
                AppLogger.instance.i("On completion")
                completionListener?.invoke()
            }
            // Playback starts as soon as async preparation finishes, unless paused meanwhile. load
            // relies on this and never calls start itself.
            setOnPreparedListener(PlayOnPrepared(this))
        }
    }

    /**
     * The focus helper is created after the init block, so it exists before load or play can use
     * it.
     */
    private val audioFocus = AudioFocusHelper(context, this)

    fun load(context: Context, musicUri: Uri) {
        // Loading the same uri again does nothing; reload clears currentUri first to force a fresh
        // prepare.
        if (currentUri != musicUri) {
            currentUri = musicUri
            mediaPlayer.run {
                reset()
                setDataSource(context, musicUri)
                prepareAsync()
                // When a track is already playing, focus is kept and the flag stays true, so the
                // next track also starts once it is prepared.
                if (!playing) {
                    audioFocus.handleCommand(AudioFocusHelper.Param.REQUEST_AUDIO_FOCUS)
                    updatePlaying(true)
                }
            }
        }
    }

    fun reload(context: Context) {
        currentUri?.let {
            currentUri = null
            load(context, it)
        }
    }

    override fun play(audioFocusParam: AudioFocusHelper.Param) {
        // After load the flag is already true, so play does not call start on a track that is
        // still preparing.
        if (currentUri != null && !playing) {
            AppLogger.instance.d("start play2")
            mediaPlayer.start()
            updatePlaying(true)
            audioFocus.handleCommand(audioFocusParam)
        }
    }

    override fun pause(audioFocusParam: AudioFocusHelper.Param) {
        if (currentUri != null && playing) {
            // A track that is still preparing is not started; pausing it would be an error.
            if (mediaPlayer.isPlaying) mediaPlayer.pause()
            updatePlaying(false)
            audioFocus.handleCommand(audioFocusParam)
        }
    }

    fun stop() {
        if (currentUri != null) {
            mediaPlayer.stop()
            updatePlaying(false)
            // A stopped player must be prepared again, so the next play loads the uri anew.
            currentUri = null
        }
    }

    fun release() {
        mediaPlayer.release()
        currentUri = null
        audioFocus.release()
    }

    fun seekTo(position: Int) {
        if (currentUri != null) {
            mediaPlayer.seekTo(position)
        }
    }

    fun togglePlayback() {
        if (currentUri != null) {
            // Chooses by the MediaPlayer's own state rather than the flag, calling pause or play
            // with the default focus parameter.
            if (mediaPlayer.isPlaying) pause()
            else play()
        }
    }

    override fun setVolume(volume: Float) {
        mediaPlayer.setVolume(volume, volume)
    }

    /**
     * Reports the playing flag, so a track that is still preparing already counts as focused.
     */
    override fun isFocused(): Boolean = playing

    private fun updatePlaying(playing: Boolean) {
        // The listener fires only on a real change; repeated calls with the same value stay
        // silent.
        if (this.playing != playing) {
            this.playing = playing
            playingListener?.invoke(playing)
        }
    }

    fun setOnCompletionListener(onCompletionListener: () -> Unit) {
        completionListener = onCompletionListener
    }

    fun setOnPlayingChangedListener(onPlayingChangedListener: (playing: Boolean) -> Unit) {
        playingListener = onPlayingChangedListener
    }

    inner class PlayOnPrepared(private val mediaPlayer: MediaPlayer) : MediaPlayer.OnPreparedListener {
        override fun onPrepared(mediaPlayer: MediaPlayer?) {
            // The outer playing flag decides this, so a pause during preparation keeps the track
            // from starting.
            if (playing) this.mediaPlayer.start()
        }
    }
}
