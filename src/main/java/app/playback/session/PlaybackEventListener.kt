package app.playback.session

import app.track.model.TrackInfo

interface PlaybackEventListener {

    fun handleEvent(track: TrackInfo?)

    /**
     * Null when no row is stored for targetPackage.
     */
    fun eventFor(targetPackage: String?): TrackInfo?
}
