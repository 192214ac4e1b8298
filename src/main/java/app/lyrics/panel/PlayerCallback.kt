/*
 * Player-side receiver of titles, item bindings with nullable text, theme and text size, and
 * intents answered with a Boolean.
 */
package app.lyrics.panel

import android.content.Intent
import app.player.LyricsData

interface PlayerCallback {
    fun showTitle(title: String)
    fun handleIntent(intent: Intent): Boolean
    fun bindItem(item: LyricsData, text: String?)
    fun setTextSize(textSizeIndex: Int)
    fun setTheme(themeStyle: Int)
}
