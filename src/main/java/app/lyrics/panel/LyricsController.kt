/*
 * Drives a lyrics list: it takes lyrics text, errors, queries and LyricsData items, holds
 * LyricsPanel callbacks, and reports theme, text size, item count and lyrics; expand calls default
 * to no panel, no animation and scrolling.
 */
package app.lyrics.panel

import app.player.LyricsData

interface LyricsController {
    fun showError(message: String)
    fun updateLyrics(lyrics: String)
    fun getTextSizeIndex(): Int
    fun getItemCount(): Int
    fun getLyrics(): String?
    fun setCallback(callback: LyricsPanel)
    fun removeCallback(callback: LyricsPanel)
    fun reset()
    fun searchQuery(query: String)
    fun getThemeStyle(): Int
    fun show()
    fun setItems(items: List<LyricsData>)
    fun collapse()
    fun addExpandLyricsItem(item: LyricsData, panel: LyricsPanel? = null, animate: Boolean = false, scroll: Boolean = true)
    fun onExpandCurrentClicked(item: LyricsData, panel: LyricsPanel? = null, animate: Boolean = false)
}
