/*
 * Requests and gives up media audio focus through AudioManagerCompat, tracking in hasFocus whether
 * focus is held. The inner listener reacts to focus changes by pausing, resuming or lowering the
 * volume of the AudioFocusController. It always passes Param.IGNORE to the controller.
 * handleCommand maps a Param to requesting focus, abandoning it or doing nothing.
 */
package com.quavotro.media.focus

import android.content.Context
import android.media.AudioManager
import androidx.media.AudioAttributesCompat
import audio.control.AudioFocusController
import androidx.media.AudioFocusRequestCompat
import androidx.media.AudioManagerCompat

class AudioFocusHelper(
    context: Context,
    player: AudioFocusController
) {

    private val focusListener = FocusChangeListener(player)
    /**
     * willPauseWhenDucked is false, so the listener receives duck events and lowers the volume
     * itself.
     */
    private val focusRequest = AudioFocusRequestCompat.Builder(AudioManager.AUDIOFOCUS_GAIN).apply {
        setOnAudioFocusChangeListener(focusListener)
        setWillPauseWhenDucked(false)
        setAudioAttributes(
            AudioAttributesCompat.Builder().apply {
                setContentType(AudioAttributesCompat.CONTENT_TYPE_MUSIC)
                setUsage(AudioAttributesCompat.USAGE_MEDIA)
            }.build()
        )
    }.build()
    /**
     * Becomes true only when a request is granted, and is reset only by abandonFocus.
     */
    var hasFocus = false
        private set
    private val audioManager =
        context.applicationContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager


    private fun abandonFocus() {
        // The guard skips the system call when focus is not held, so calling release twice does
        // nothing the second time.
        if (hasFocus) {
            hasFocus = false
            AudioManagerCompat.abandonAudioFocusRequest(audioManager, focusRequest)
        }
    }

    // Returns true only when focus was granted by this call
    fun requestFocus(): Boolean {
        var granted = false
        // If focus is already held, nothing is requested and false is returned, even though focus
        // is held.
        if (!hasFocus) {
            granted = AudioManagerCompat.requestAudioFocus(audioManager, focusRequest) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
            hasFocus = granted
        }
        return granted
    }

    private fun willPauseWhenDucked() = focusRequest.willPauseWhenDucked()

    fun release() = abandonFocus()

    fun handleCommand(audioFocusParam: Param) {
        when (audioFocusParam) {
            Param.REQUEST_AUDIO_FOCUS -> requestFocus()
            Param.ABANDON_AUDIO_FOCUS -> abandonFocus()
            Param.IGNORE -> {}
        }
    }


    enum class Param {
        REQUEST_AUDIO_FOCUS,
        ABANDON_AUDIO_FOCUS,
        IGNORE
    }

    inner class FocusChangeListener(private val player: AudioFocusController) :
        AudioManager.OnAudioFocusChangeListener {
        /**
         * Records that playback was paused by a transient loss, so that a later gain resumes only
         * in that case.
         */
        private var pausedByFocusLoss = false

        override fun onAudioFocusChange(state: Int) {
            when (state) {
                // Gain of focus
                AudioManager.AUDIOFOCUS_GAIN -> {
                    // A gain after a transient pause resumes playback. Otherwise, if the player
                    // holds focus, the volume returns to full after any ducking.
                    if (pausedByFocusLoss) {
                        pausedByFocusLoss = false
                        player.play(Param.IGNORE)
                    } else if (player.isFocused()) {
                        player.setVolume(1.0f)
                    }
                }
                // Permanent loss of focus
                AudioManager.AUDIOFOCUS_LOSS -> {
                    // The flag is cleared so a later gain does not resume playback. Abandoning
                    // focus resets hasFocus, so the next requestFocus asks the system again.
                    pausedByFocusLoss = false
                    if (player.isFocused()) player.pause(Param.IGNORE)
                    abandonFocus()
                }
                // Transient loss of focus
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                    if (player.isFocused()) {
                        pausedByFocusLoss = true
                        player.pause(Param.IGNORE)
                    }
                }
                // Transient loss of focus but can duck
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                    // The volume is ducked to 0.2. The builder set willPauseWhenDucked to false,
                    // so this branch always lowers the volume.
                    if (!willPauseWhenDucked()) player.setVolume(0.2f)
                }
                else -> {}
            }
        }

    }


}
