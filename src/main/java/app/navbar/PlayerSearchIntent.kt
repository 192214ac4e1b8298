package app.navbar

import android.content.Intent
import android.net.Uri
import app.lyrics.query.LyricsMediaProvider

/**
 * Builds a VIEW intent that searches inside a known player app. Instances exist only for the three
 * packages listed in playerForPackage.
 */
class PlayerSearchIntent(
        private val providers: List<LyricsMediaProvider>?,
        private val player: SearchPlayer
) {

    companion object Factory {
        fun create(providers: List<LyricsMediaProvider>?, packageName: String): PlayerSearchIntent? {
            // Returns null for any other package, so callers must handle the case with no intent.
            return playerForPackage(packageName)?.let { PlayerSearchIntent(providers, it) }
        }

        private fun playerForPackage(packageName: String): SearchPlayer? {
            return when (packageName) {
                "com.google.android.youtube" -> YoutubePlayer()
                "com.soundcloud.android" -> SoundCloudPlayer()
                "com.spotify.music" -> SpotifyPlayer()
                else -> null
            }
        }
    }

    class YoutubePlayer : SearchPlayer("https://www.youtube.com/results?search_query=%s", "youtube")

    class SpotifyPlayer : SearchPlayer(null, "spotify")

    class SoundCloudPlayer : SearchPlayer(null, "soundcloud")

    sealed class SearchPlayer(val searchUrlTemplate: String?, val appName: String)

    fun buildSearchIntent(query: String): Intent? {
        /**
         * A provider whose name equals the player's appName takes priority over the built-in
         * template, and the query goes in place of its %s as well. Spotify and SoundCloud have
         * no template, so they need a matching provider or the result is null.
         */
        return (findUrlTemplate()?.replace("%s", Uri.encode(query)) ?: formatQuery(query))?.let { createViewIntent(it) }
    }

    private fun findUrlTemplate(): String? =
            providers?.find { it.name == player.appName }?.url

    private fun formatQuery(query: String): String? {
        return player.searchUrlTemplate?.format(Uri.encode(query))
    }

    private fun createViewIntent(query: String): Intent =
            Intent(Intent.ACTION_VIEW, Uri.parse(query))
}
