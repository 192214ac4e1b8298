package app.track.model

/**
 * Holds information related to a track.
 *
 * @param packageName The package name of the playback application.
 */
class TrackInfo(
        packageName: String,
        album: String?,
        artist: String?,
        genre: String?,
        position: String?,
        artworkUri: String?,
        id: Long,
        addedTime: Long,
        duration: Long,
        trackPosition: Long,
        mediaType: String?,
) {
    /**
     * Properties are declared here and assigned in init, one for one from the constructor
     * arguments of the same name.
     */
    val packageName: String
    val album: String?
    val artist: String?
    val genre: String?
    val position: String?
    val artworkUri: String?
    val id: Long
    val addedTime: Long
    val duration: Long
    val trackPosition: Long
    val mediaType: String?

    init {
        // No values are checked or changed: null strings and any Long values, including negative
        // ones, are stored as given.
        this.packageName = packageName
        this.album = album
        this.artist = artist
        this.genre = genre
        this.position = position
        this.artworkUri = artworkUri
        this.id = id
        this.addedTime = addedTime
        this.duration = duration
        this.trackPosition = trackPosition
        this.mediaType = mediaType
    }
}
