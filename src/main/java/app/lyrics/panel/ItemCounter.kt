package app.lyrics.panel

/**
 * getThemeStyle and getTextSize are both abstract and return Int.
 */
interface ItemCounter {
    fun getThemeStyle(): Int
    fun getTextSize(): Int
}
