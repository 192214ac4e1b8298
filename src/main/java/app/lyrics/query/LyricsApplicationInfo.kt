/*
 * Holds a stored application's id, package name, display name and icon string.
 */
package app.lyrics.query

data class LyricsApplicationInfo(
    var id: Long,
    val packageName: String,
    val name: String,
    val icon: String
)
