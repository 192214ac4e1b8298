/*
 * Describes a track immutably, and its init block precomputes a title-artist key used when
 * matching browser items.
 */
package app.media.browser2

import android.graphics.Bitmap
import android.net.Uri

data class TrackMetadata(
    val mediaId: String? = null,
    val title: String? = null,
    val artist: String? = null,
    val album: String? = null,
    val genre: String? = null,
    val year: Long = 0,
    val trackIndex: Long = 0,
    val trackCount: Long = 0,
    val durationSec: Long = 0,
    val cover: Bitmap? = null,
    val coverUri: Uri? = null
) {

    var titleArtist: String? = null
        private set

     /**
      * titleArtist stays null unless both fields are present, so title "Song" and artist "Band"
      * give "Song,Band". As a body property, it is left out of equals, hashCode and copy.
      */
     init {
        if(artist != null && title != null) {
            titleArtist = "$title,$artist"
        }
    }

    override fun toString(): String {
        return "Metadata(mediaId=$mediaId, title=$title, artist=$artist, album=$album, genre=$genre, year=$year, index=$trackIndex, count=$trackCount, durationSec=$durationSec, cover=$cover, coverUri=$coverUri)"
    }
}
