package app.lyrics.panel

/**
 * getThemeStyle and getTextSizeIndex are both abstract and return Int.
 */
interface ItemCounter {
    fun getThemeStyle(): Int
    fun getTextSizeIndex(): Int
}
