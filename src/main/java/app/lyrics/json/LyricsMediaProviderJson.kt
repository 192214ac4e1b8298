/*
 * Moshi model of one media provider entry, every field optional.
 */
package app.lyrics.json

import com.squareup.moshi.Json

data class LyricsMediaProviderJson(
    @Json(name = "provider") var provider: String? = null,
    @Json(name = "url") var url: String? = null,
    @Json(name = "start") var start: Int? = null,
)
