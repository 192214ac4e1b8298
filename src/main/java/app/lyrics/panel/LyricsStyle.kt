package app.lyrics.panel

/**
 * All four members are abstract; implementers must provide each one.
 */
interface LyricsStyle {
    fun setEnabled(enabled: Boolean, animate: Boolean)
    fun setActive(enabled: Boolean)
    fun setThemeSelector(size: Int)
    fun setTextSizeSelector(size: Int)
}
