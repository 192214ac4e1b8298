/*
 * Settings view that takes enabled and active flags and theme and text-size selector positions.
 */
package app.lyrics.panel

interface LyricsStyle {
    fun setEnabled(activated: Boolean, enabled: Boolean)
    fun setActive(activated: Boolean)
    fun setThemeSelector(position: Int)
    fun setTextSizeSelector(position: Int)
}
