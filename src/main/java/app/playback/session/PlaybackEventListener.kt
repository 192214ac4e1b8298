package app.playback.session

import app.track.model.TrackInfo

interface PlaybackEventListener {

    fun insert(track: TrackInfo?)

    /**
     * Null when no row is stored for packageName.
     */
    fun findByPackage(packageName: String?): TrackInfo?
}
