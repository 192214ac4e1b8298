/*
 * Maps each distinct string to a stable index in first-seen order: keys a, b, a give 0, 1, 0.
 */
package app.navbar

class StringIndexList {

    private val keys: MutableList<String> = mutableListOf()

    fun indexFor(key: String): Int {
        keys.indexOf(key).let { index ->
            if (index != -1) {
                return index
            }
        }
        val index = keys.size
        keys.add(key)
        return index
    }
}
