/*
 * Saves a list in preferences as one comma-joined string and reads it back, turning each "null"
 * token into a null item before the transform.
 */
package app.media.cache

import android.content.SharedPreferences

fun <T> SharedPreferences.getArrayList(key: String, list: ArrayList<T>?, transform: (String?) -> T): ArrayList<T>? {
    val raw = getString(key, null)
    // A missing or blank value returns the given default list unchanged.
    if (raw == null || raw.isBlank()) {
        return list
    }
    return raw.split(",").map { token ->
        transform(if (token == "null") null else token)
    }.toArrayList()
}

fun <T> SharedPreferences.Editor.putIterable(key: String, list: Iterable<T>): SharedPreferences.Editor {
    putString(key, list.joinToString(","))
    return this
}

/**
 * An ArrayList is returned as the same object, and any other list is copied into a new one.
 */
fun <W> List<W>.toArrayList(): ArrayList<W> = when (this) {
    is ArrayList<W> -> this
    else -> ArrayList(this)
}
