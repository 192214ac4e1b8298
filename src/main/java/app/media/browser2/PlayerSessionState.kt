/*
 * Holds the mutable playback state for one session: current metadata, playlist, repeat, shuffle,
 * position and service config. Factory methods build either a populated or an empty instance.
 */
package app.media.browser2

import com.evlato.metadata.data.model.BrowserItem

class PlayerSessionState {
    var metadata: TrackMetadata? = null
    val playlist = PlaylistInfo()
    var repeatMode = 0
    var shuffleEnabled = false
    /**
     * Setting the same value again is ignored, so lastChangeTime records only real play or pause
     * transitions.
     */
    public var isPlaying = false
        set(value) {
            if (field != value) {
                field = value
                lastChangeTime = System.currentTimeMillis()
            }
        }
    var config: ServiceConfig? = null
    var positionSec = 0
    /**
     * Stays 0 until isPlaying first changes; no other field updates it.
     */
    var lastChangeTime : Long  = 0L
        private set

    companion object {

        fun create(
            metadata: TrackMetadata,
            listData: List<BrowserItem>
        ): PlayerSessionState {
            return PlayerSessionState().apply {
                this.metadata = metadata
                // Items are appended to the playlist's own list, which starts empty.
                playlist.items.addAll(listData)
            }
        }

        fun createEmpty(): PlayerSessionState {
            return PlayerSessionState().apply {
                metadata = TrackMetadata()
            }
        }
    }

}
