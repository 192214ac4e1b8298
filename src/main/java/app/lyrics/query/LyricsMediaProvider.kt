/*
 * Holds a named provider URL, its start value and a linked additional cache id.
 */
package app.lyrics.query

data class LyricsMediaProvider(
    val id: Long = 0L,
    val name: String,
    val url: String,
    val start: Int,
    var lyricsAdditionalCacheId: Long
)
