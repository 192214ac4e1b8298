/*
 * Data record of one lyrics search text with optional linked ids and an order time that defaults
 * to construction time.
 */
package app.lyrics.query

data class LyricsQuery(
        var id: Long = 0,
        val query: String,
        var lyricsCurrentId: Long? = null,
        var lyricsApplicationInfoId: Long? = null,
        var lyricsAudioId: Long? = null,
        var orderTime: Long = System.currentTimeMillis()
)
