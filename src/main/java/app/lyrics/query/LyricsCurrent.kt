/*
 * Holds the lyrics in use with their description and LyricsType, all three mutable.
 */
package app.lyrics.query

import com.quavotro.data.model.database.LyricsType

data class LyricsCurrent(
    val id: Long = 0L,
    var description: String,
    var lyrics: String,
    var type: LyricsType
)
