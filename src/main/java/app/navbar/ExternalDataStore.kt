package app.navbar

import android.content.Intent
import android.util.SparseArray
import java.util.concurrent.atomic.AtomicInteger

/**
 * Temporarily stores values of non-primitive types so they can be passed between activities:
 * the value is kept here and the intent only carries its integer id.
 */
class ExternalDataStore {

    private val values = SparseArray<Any>()

    /**
     * Ids start at 0 and only increase, so -1 can mark an absent extra.
     */
    private val nextKey = AtomicInteger(0)

    @Suppress("UNCHECKED_CAST")
    fun <T : Any> getAndRemove(key: String, intent: Intent): T? {
        val id = intent.getIntExtra(key, -1)
        return if (id != -1) {
            // Each id can be read only once. A value of the wrong type returns null but is still
            // removed.
            values[id].apply { values.remove(id) } as? T
        } else {
            null
        }
    }

    /**
     * Values live only in memory. An intent delivered after the process restarts finds nothing for
     * its id.
     */
    fun putValue(key: String, value: Any, intent: Intent) {
        val id = nextKey.getAndIncrement()
        values.put(id, value)
        intent.putExtra(key, id)
    }

    companion object {

        @Volatile
        private var instance: ExternalDataStore? = null

        fun getInstance() =
            instance ?: synchronized(this) {
                instance ?: ExternalDataStore().also { instance = it }
            }
    }
}
