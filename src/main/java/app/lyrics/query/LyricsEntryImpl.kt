package app.lyrics.query

import android.net.Uri

/**
 * Adds no members and passes every argument unchanged to LyricsEntry.
 */
class LyricsEntryImpl(
    id: Long,
    title: String?,
    artist: String?,
    album: String?,
    lyrics: String?,
    position: Int,
    duration: Long,
    coverUri: Uri?,
    thumbnailUri: Uri?
) : LyricsEntry(id, title, artist, album, lyrics, position, duration, coverUri, thumbnailUri)
