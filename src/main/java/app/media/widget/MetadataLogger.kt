/*
 * Tag-gated logging. debug writes to Logcat only when the tag's feature flag is true. logError
 * checks the same flag and then defers to reportError, which shows a long toast and logs the error
 * only when DEBUG_ENABLED is set; with it false, reportError does nothing.
 */
package app.media.widget

import android.util.Log
import android.widget.Toast
import app.media.connection.AppGlobals

object MetadataLogger {
    private val FEATURE_FLAGS =
        mapOf(
            "widget_lifecycle" to true,
            "track_image" to true,
            "service_lifecycle" to true,
            "browser_navigation" to true,
            "notification" to true,
            "media_manager" to true,
            "media_connector" to true,
            "track_list" to true,
            "statistic" to true,
            "restore_list" to true,
            "style_text" to true,
            "list_scroll" to true,
            "widget_size" to true,
            "fix_bug" to true
        )

    /**
     * Flag indicating whether errors should be shown and logged.
     */
    private val DEBUG_ENABLED: Boolean = false

    fun debug(tag: String, msg: String) {
        if(isEnabled(tag))
            Log.d("com.evlato.metadata", "$tag $msg")
    }

    fun logError(tag: String, msg: String, e: Throwable?) {
        if(isEnabled(tag)) {
            reportError("$tag $msg", e)
        }
    }

    fun reportError(msg: String, e: Throwable? = null) {
        if (DEBUG_ENABLED) {
            // The toast is posted through AppGlobals.handler instead of being shown on the calling
            // thread.
            AppGlobals.handler.post {
                Toast.makeText(
                    AppGlobals.application,
                    msg,
                    Toast.LENGTH_LONG,
                ).show()
            }
            Log.e("com.evlato.metadata", msg, e)
        }
    }

    /**
     * Tags not in the map resolve to false, so only the listed names can ever produce output.
     */
    fun isEnabled(feature: String): Boolean = FEATURE_FLAGS[feature] ?: false
}
