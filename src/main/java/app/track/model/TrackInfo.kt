/*
 * Read-only holder of a track's metadata for a playback package. The text fields and coverUri may
 * be null, while the numeric fields are always given.
 */
package app.track.model

/**
 * Holds information related to a track.
 *
 * @param packageName The package name of the playback application.
 */
class TrackInfo(
        packageName: String,
        mediaId: String?,
        title: String?,
        artist: String?,
        album: String?,
        genre: String?,
        year: Long,
        index: Long,
        count: Long,
        duration: Long,
        coverUri: String?,
) {
    val packageName: String
    val mediaId: String?
    val title: String?
    val artist: String?
    val album: String?
    val genre: String?
    val year: Long
    val index: Long
    val count: Long
    val duration: Long
    val coverUri: String?

    init {
        // Each constructor argument is copied unchanged into its property; nothing is validated,
        // defaulted or converted, so duration and the other numbers keep the caller's units.
        this.packageName = packageName
        this.mediaId = mediaId
        this.title = title
        this.artist = artist
        this.album = album
        this.genre = genre
        this.year = year
        this.index = index
        this.count = count
        this.duration = duration
        this.coverUri = coverUri
    }
}
