package app.media.browser2

import com.evlato.metadata.data.model.BrowserItem

class PlaybackState2 {
    var metadata: TrackMetadata? = null
    val playlist = PlaylistInfo()
    var repeatMode = 0
    var isPlaying = false
    public var isPaused = false
        set(value) {
            // Only a real change updates lastChangeTime; assigning the same value keeps the
            // earlier timestamp.
            if (field != value) {
                field = value
                lastChangeTime = System.currentTimeMillis()
            }
        }
    var config: ServiceConfig? = null
    var shuffleMode = 0
    /**
     * Stays 0 until isPaused first changes; no other field updates it.
     */
    var lastChangeTime : Long  = 0L
        private set

    companion object {

        fun create(
            metadata: TrackMetadata,
            listData: List<BrowserItem>
        ): PlaybackState2 {
            return PlaybackState2().apply {
                this.metadata = metadata
                playlist.items.addAll(listData)
            }
        }

        fun createEmpty(): PlaybackState2 {
            return PlaybackState2().apply {
                metadata = TrackMetadata()
            }
        }
    }

}
