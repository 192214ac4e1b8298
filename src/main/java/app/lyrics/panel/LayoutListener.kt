package app.lyrics.panel

interface LayoutListener {
    fun onSwitchEnableService(flag: Boolean)
    fun onSwitchEnableAutoShow(flag: Boolean)
    fun addView(view: LyricsStyle)
    fun removeView(view: LyricsStyle)
    fun onThemeChanged(value: Int)
    fun onTextSizeChanged(margin: Int)
}
