/*
 * Holds lyrics text with the query and LyricsType they belong to.
 */
package app.player

import com.quavotro.data.model.database.LyricsType

data class LyricsData(
    val id: Long = 0L,
    val lyrics: String,
    val query: String,
    val type: LyricsType
)
