package app.lyrics.json

import f.f.a.e_2

/**
 * One provider entry; start stays null when the response omits it.
 */
data class LyricsMediaProviderJson(
    @field:e_2(name = "provider") var provider: String? = null,
    @field:e_2(name = "url") var url: String? = null,
    @field:e_2(name = "start") var start: Int? = null,
)
