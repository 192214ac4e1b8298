package app.player

import com.quavotro.App
import com.quavotro.data.model.HistoryItem
import com.quavotro.search.LyricsManager
import app.storage.toLyricsDataFromHistory

fun HistoryItem.showLyrics() {
    // Shows this history entry's lyrics, typed by its audio.
    App.lyricsController.show(this.toLyricsDataFromHistory(), LyricsManager.toLyricsType(audio))
}
