package app.lyrics.panel

/**
 * addView and removeView take a nullable LyricsStyle, so implementations must accept null.
 */
interface LayoutListener {
    fun setLocked(flag: Boolean)
    fun setExpanded(flag: Boolean)
    fun addView(view: LyricsStyle?)
    fun removeView(view: LyricsStyle?)
    fun setHeight(value: Int)
    fun setMargin(margin: Int)
}
