/*
 * Holds a cached description plus optional track and album image and thumbnail strings.
 */
package app.lyrics.query

data class LyricsAdditionalCache(
    var id: Long = 0L,
    val description: String,
    val trackImage: String?,
    val trackThumbnail: String?,
    val albumImage: String?,
    val albumThumbnail: String?,
)
