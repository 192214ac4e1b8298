package app.playback.session

import app.track.model.TrackInfo

interface PlaybackEventListener {

    fun handleEvent(track: TrackInfo?)

    /**
     * The return type is non-null, so a TrackInfo must come back even for a null targetPackage.
     */
    fun getTrackInfoFor(targetPackage: String?): TrackInfo
}
