/*
 * Contract for playback tied to audio focus: by default play requests focus and pause abandons it.
 */
package audio.control

import com.quavotro.media.focus.AudioFocusHelper

interface AudioFocusController {

    fun pause(param: AudioFocusHelper.Param = AudioFocusHelper.Param.ABANDON_AUDIO_FOCUS)

    fun setVolume(volume: Float)

    fun play(param: AudioFocusHelper.Param = AudioFocusHelper.Param.REQUEST_AUDIO_FOCUS)

    fun isFocused(): Boolean
}
