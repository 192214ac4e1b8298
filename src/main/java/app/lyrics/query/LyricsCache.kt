/*
 * Cached description and lyrics for an id; empty() builds one whose id is SENTINEL, which
 * isSentinel detects.
 */
package app.lyrics.query

data class LyricsCache(
    val id: Long = 0L,
    val description: String? = null,
    val lyrics: String? = null
) {

    companion object {
        const val SENTINEL = -123L

        fun empty() = LyricsCache(SENTINEL)
    }

    val isSentinel: Boolean
        get() = id == SENTINEL
}
