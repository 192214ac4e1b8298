package app.lyrics.query

import android.net.Uri

/**
 * Open so LyricsEntryImpl can extend it; every text field may be null.
 */
open class LyricsEntry(
    val id: Long,
    val title: String?,
    val artist: String?,
    val album: String?,
    val lyrics: String?,
    val position: Int,
    val duration: Long,
    val coverUri: Uri?,
    val thumbnailUri: Uri?
)
