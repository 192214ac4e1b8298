/*
 * Intent shortcuts that store a value in, or take it back out of, the shared ExternalDataStore
 * instance.
 */
package app.navbar

import android.content.Intent

fun <T : Any> Intent.getAndRemoveExternalData(key: String): T? = ExternalDataStore.getInstance()
    .getAndRemove(key, this)

fun Intent.putExternalData(key: String, value: Any) = ExternalDataStore.getInstance()
    .putValue(key, value, this)
