package app.lyrics.json

import app.util2.AudioRepository
import f.f.a.e_2

/**
 * Every field is nullable with a default, so any missing key simply leaves null.
 */
data class LyricsDataJson(
    @field:e_2(name = "lyrics") var lyrics: String? = null,
    @field:e_2(name = "artist") var artist: String? = null,
    @field:e_2(name = "title") var title: String? = null,
    @field:e_2(name = "album_cover") var albumCover: LyricsCoverJson? = null,
    @field:e_2(name = "track_cover") var trackCover: LyricsCoverJson? = null,
    @field:e_2(name = "media_providers") var mediaProviders: List<LyricsMediaProviderJson>? = null,
    @field:e_2(name = "album") var album: String? = null,
    @field:e_2(name = "year") var year: Int? = null,
) {

    /**
     * Only artist and title form the key; album, year, covers and providers never affect it.
     */
    fun getSearchKey(): String {
        return AudioRepository.joinArtistTitle(artist, title)
    }
}
