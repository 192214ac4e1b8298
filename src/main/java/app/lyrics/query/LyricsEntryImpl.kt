/*
 * Concrete subclass of LyricsEntry that passes each constructor argument straight to the base
 * class and adds nothing.
 */
package app.lyrics.query

import android.net.Uri

class LyricsEntryImpl(
    id: Long,
    path: String?,
    title: String?,
    artist: String?,
    album: String?,
    year: Int,
    duration: Long,
    coverUri: Uri?,
    musicUri: Uri?
) : LyricsEntry(id, path, title, artist, album, year, duration, coverUri, musicUri)
