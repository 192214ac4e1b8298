package app.player

import com.quavotro.App
import com.quavotro.data.model.HistoryItem
import com.quavotro.search.LyricsManager
import app.storage.toLyricsData

fun HistoryItem.showLyrics() {
    // Shows this history entry's lyrics under the query of its audio.
    App.lyrics.bindItem(this.toLyricsData(), LyricsManager.getAudioQuery(audio))
}
