/*
 * Display side of the lyrics list, told about progress, titles, items, lyrics, app info, theme,
 * text size and visibility; only progress and title must be implemented, the rest default to doing
 * nothing and getIsExpanded to false.
 */
package app.lyrics.panel

import android.graphics.drawable.Drawable
import app.player.LyricsData

interface LyricsPanel {
    fun setProgressVisibility(visible: Boolean)
    fun setQueryTitle(title: String)
    fun setTextSize(size: Int) {}
    fun setTheme(id: Int) {}
    fun collapse() {}
    fun getIsExpanded(): Boolean { return false }
    open fun addItem(item: LyricsData) {}
    open fun addExpandLyricsItem(item: LyricsData, animate: Boolean = false, scroll: Boolean = true) {}
    open fun setAppInfo(icon: Drawable?, appName: String, packageName: String) {}
    open fun setLyrics(lyrics: String) {}
    open fun hide() {}
    open fun show() {}
}
