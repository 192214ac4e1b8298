package app.lyrics.panel

/**
 * getCurrentIndex and getSize are both abstract and return Int.
 */
interface ItemCounter {
    fun getCurrentIndex(): Int
    fun getSize(): Int
}
