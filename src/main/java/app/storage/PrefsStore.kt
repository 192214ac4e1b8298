/*
 * Wraps one private SharedPreferences file holding bubble flags and positions, player loop,
 * shuffle and index state, banner and selector indices and plain strings. Each write opens its own
 * editor through the androidx edit extension, and each read supplies its own default for a missing
 * key. Bubble points are stored as two Int keys named from orientation and property name.
 */
package app.storage

import android.content.Context
import androidx.core.content.edit
import app.util2.Point

class PrefsStore(context: Context) {

    private fun putInt(key: String, value: Int) {
        with(preferences) { edit { putInt(key, value) } }
    }

    private fun putBoolean(key: String, value: Boolean) {
        with(preferences) { edit { putBoolean(key, value) } }
    }

    /**
     * For landscape = true and "size" this gives "bubble_landscape_size"; portrait gives
     * "bubble_portrait_size".
     */
    private fun buildKeyPrefix(landscape: Boolean, propertyName: String): String =
        "bubble_${if (landscape) "landscape_" else "portrait_"}$propertyName"

    /**
     * Appends _x and _y, e.g. "bubble_portrait_size_x" and "bubble_portrait_size_y".
     */
    private fun getPointKeys(landscape: Boolean, propertyName: String): Pair<String, String> {
        val prefix = buildKeyPrefix(landscape, propertyName)
        return Pair("${prefix}_x", "${prefix}_y")
    }

    val preferences = context.getSharedPreferences("quavotro_pref", Context.MODE_PRIVATE)

    fun setAndroidId(androidId: String) {
        put("android_id", androidId)
    }

    fun setBubbleServiceEnabled(value: Boolean) {
        putBoolean("is_bubble_service_enabled", value)
    }

    fun setBubbleAutoShow(value: Boolean) {
        putBoolean("is_bubble_auto_show", value)
    }

    fun setCurrentExpanded(value: Boolean) {
        putBoolean("is_current_expanded", value)
    }

    fun setDefaultBannerIndex(index: Int, value: Int) {
        putInt("${index}_default_banner_index", value)
    }

    /**
     * Index 2 reads key "2_default_banner_index", giving 0 if it was never set.
     */
    fun getDefaultBannerIndex(index: Int): Int =
        getInt("${index}_default_banner_index", 0)

    fun setSelectorIndex(name: String, value: Int) {
        preferences.edit { putInt("${name}_selector_index", value) }
    }

    /**
     * Defaults to 1, unlike the banner index, when nothing is stored for this name.
     */
    fun getSelectorIndex(name: String): Int =
        getInt("${name}_selector_index", 1)

    fun setFolderPath(uri: String?) {
        put("folder_path", uri)
    }

    val androidId: String?
        get() = get("android_id")

    val folderPath: String?
        get() = get("folder_path")

    /**
     * Both bubble flags read true until set otherwise.
     */
    val isBubbleAutoShow: Boolean
        get() = preferences.getBoolean(
            "is_bubble_auto_show",
            true
        )

    val isBubbleServiceEnabled: Boolean
        get() = preferences.getBoolean(
            "is_bubble_service_enabled",
            true
        )

    /**
     * The three player values read 0 until first written.
     */
    var playerLoopMode: Int
        get() = getInt(
            "player_loop_mode",
            0
        )
        set(value) = putInt("player_loop_mode", value)

    var playerShuffleMode: Int
        get() = getInt(
            "player_shuffle_mode",
            0
        )
        set(value) = putInt("player_shuffle_mode", value)

    var playerCurrentIndex: Int
        get() = getInt(
            "player_current_index",
            0
        )
        set(index) = putInt("player_current_index", index)

    private fun getInt(key: String, defaultValue: Int): Int =
        preferences.getInt(key, defaultValue)

    fun getPoint(landscape: Boolean, propertyName: String): Point? {
        val keys = getPointKeys(landscape, propertyName)
        // A point counts only when both coordinates are stored, so a missing key yields null
        // rather than the 0 defaults below.
        return if (keys != null && preferences.contains(keys.first) && preferences.contains(keys.second)) {
            Point(
                preferences.getInt(keys.first, 0),
                preferences.getInt(keys.second, 0)
            )
        } else null
    }

    fun setPoint(landscape: Boolean, propertyName: String, point: Point) {
        val keys = getPointKeys(landscape, propertyName)
        if (keys != null) {
            // Both coordinates go into one editor, so they are written together.
            preferences.edit {
                putInt(keys.first, point.x)
                putInt(keys.second, point.y)
            }
        }
    }

    fun put(key: String, value: String?) {
        with(preferences) {
            // A null value removes the key, so get then returns null, as if never set.
            if (value == null) edit { remove(key) }
            else edit { putString(key, value) }
        }
    }

    fun get(key: String): String? {
        return preferences.getString(key, null)
    }

    /**
     * Runs block only while the flag is false or missing, then sets it, and returns whether block
     * ran; if block throws, the flag stays unset and the next call runs it again.
     */
    fun runIfFirstTime(prefKey: String, block: () -> Unit): Boolean {
        val isFirstTime = preferences.getBoolean(prefKey, false)
        return if (!isFirstTime) {
            block()
            putBoolean(prefKey, true)
            true
        } else false
    }
}
