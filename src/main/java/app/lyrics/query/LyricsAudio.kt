/*
 * Holds an audio track's metadata: path, tags, year, duration, cover and music URIs, and optional
 * queue id.
 */
package app.lyrics.query

data class LyricsAudio(
    val id: Long,
    val path: String?,
    val title: String?,
    val artist: String?,
    val album: String?,
    val year: Int,
    val duration: Long,
    val coverUri: String?,
    val musicUri: String?,
    val cover: String?,
    val queueId: Long?
)
