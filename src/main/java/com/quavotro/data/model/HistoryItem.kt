/*
 * Builds a lyrics history entry that copies display fields from its optional Audio and AppInfo
 * when it is created. The query is split into title and artist.
 */
package com.quavotro.data.model

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import app.player.AppInfo
import app.lyrics.query.LyricsMediaProvider
import app.navbar.PlayerSearchIntent
import app.util2.AudioRepository
import com.quavotro.utils.StringUtils

data class HistoryItem(val query: String,
                       val audio: Audio?,
                       val applicationInfo: AppInfo?,
                       var providers: List<LyricsMediaProvider>? = null,
                       val lyrics: String) {

    val providerName: String? = applicationInfo?.name
    val providerIcon: Bitmap? = applicationInfo?.icon
    var coverUri: Uri? = audio?.coverUri
    val providerId: String? = applicationInfo?.packageName
    /**
     * Lazy, so PlayerSearchIntent.create runs only on first access. providers is read at that
     * moment, and later changes to it are not seen.
     */
    private val playerIntentLazy: Lazy<PlayerSearchIntent?> = lazy { providerId?.let { PlayerSearchIntent.create(providers, it) } }
    var durationText: String? = audio?.durationSec?.let { StringUtils.formatTime(it) }
    var title: String
    var artist: String?

    init {
        val titleAndArtist = AudioRepository.splitQuery(query)
        // The query is "Artist - Title"; a query without a separator is all title.
        title = titleAndArtist.second ?: titleAndArtist.first
        artist = titleAndArtist.second?.let { titleAndArtist.first }
    }

    val playerIntent
        get() = playerIntentLazy.value

    fun buildPlayerIntent(): Intent? = playerIntent?.buildSearchIntent(query)
    /**
     * Builds a whole Intent just to test for one, so each call repeats buildSearchIntent.
     */
    fun hasPlayerIntent() = buildPlayerIntent() != null
}
