/*
 * Pairs a request id with its lyrics list or error text.
 */
package app.lyrics.vk

import app.player.LyricsData

data class StellioResult(
    val id: String,
    val data: List<LyricsData>? = null,
    val error: String? = null
)
