/*
 * Holds a lyrics cover's image and thumbnail strings, both optional.
 */
package app.lyrics.json

import com.squareup.moshi.Json

data class LyricsCoverJson(
    @Json(name = "image") var image: String? = null,
    @Json(name = "thumbnail") var thumbnail: String? = null,
)
