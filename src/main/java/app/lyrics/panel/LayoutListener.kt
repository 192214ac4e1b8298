/*
 * Receives settings events: two switch toggles, adding or removing a LyricsStyle view, and new
 * theme and text-size indices.
 */
package app.lyrics.panel

interface LayoutListener {
    fun onSwitchEnableService(isChecked: Boolean)
    fun onSwitchEnableAutoShow(isChecked: Boolean)
    fun addView(view: LyricsStyle)
    fun removeView(view: LyricsStyle)
    fun onThemeChanged(themeIndex: Int)
    fun onTextSizeChanged(textSizeIndex: Int)
}
