/*
 * Moshi model of one lyrics record with nested cover and media provider objects. Every field is
 * nullable and stays null when its JSON key is absent.
 */
package app.lyrics.json

import app.util2.AudioRepository
import com.squareup.moshi.Json

data class LyricsDataJson(
    @Json(name = "lyrics") var lyrics: String? = null,
    @Json(name = "artist") var artist: String? = null,
    @Json(name = "title") var title: String? = null,
    @Json(name = "album_cover") var albumCover: LyricsCoverJson? = null,
    @Json(name = "track_cover") var trackCover: LyricsCoverJson? = null,
    @Json(name = "media_providers") var mediaProviders: List<LyricsMediaProviderJson>? = null,
    @Json(name = "album") var album: String? = null,
    @Json(name = "year") var year: Int? = null,
) {

    /**
     * Artist and title may be null here and are passed to joinArtistTitle as they are.
     */
    fun getSearchKey(): String {
        return AudioRepository.joinArtistTitle(artist, title)
    }
}
