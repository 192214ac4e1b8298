/*
 * Open, read-only record of one track: its id, file path, tags, year, duration and two URIs.
 */
package app.lyrics.query

import android.net.Uri

open class LyricsEntry(
    val id: Long,
    val path: String?,
    val title: String?,
    val artist: String?,
    val album: String?,
    val year: Int,
    val duration: Long,
    val coverUri: Uri?,
    val musicUri: Uri?
)
