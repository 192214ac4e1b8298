package app.lyrics.json

import f.f.a.e_2

/**
 * Both fields stay null when the response omits the key; nothing here enforces either being
 * present.
 */
data class LyricsCoverJson(
    @field:e_2(name = "image") var image: String? = null,
    @field:e_2(name = "thumbnail") var thumbnail: String? = null,
)
