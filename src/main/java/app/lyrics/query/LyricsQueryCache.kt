/*
 * Links a lyrics query to a cached result, or marks the query as having had an empty result along
 * with the time a retry is allowed.
 */
package app.lyrics.query

import com.quavotro.data.model.database.LyricsType

data class LyricsQueryCache(
        val id: Long = 0,
        val lyricsQueryId: Long,
        val lyricsCacheId: Long? = null,
        val emptyRequestNextTime: Long? = null,
        val type: LyricsType
) {

    val isEmptyRequest: Boolean
        get() = emptyRequestNextTime != null

    /**
     * True only once the retry time has passed, so a row that has a cache id and no retry time
     * never expires.
     */
    val isExpired: Boolean
        get() = emptyRequestNextTime != null && System.currentTimeMillis() > emptyRequestNextTime

    companion object Factory {
        /**
         * Always yields an empty-result marker with id 0 and no cache id, so isEmptyRequest is
         * true at once.
         */
        fun create(lyricsQueryId: Long, type: LyricsType): LyricsQueryCache {
            return LyricsQueryCache(
                    lyricsQueryId = lyricsQueryId,
                    // next request allowed after 5 days
                    emptyRequestNextTime = (System.currentTimeMillis() + 432000000L),
                    type = type
            )
        }
    }
}
