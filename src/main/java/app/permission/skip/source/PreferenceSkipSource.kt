/*
 * Stores the skip as true under is_skip_notification_permission in the given SharedPreferences.
 * isSkipped returns false when the key was never written. The edit extension saves asynchronously
 * by default.
 */
package app.permission.skip.source

import android.content.SharedPreferences
import androidx.core.content.edit

interface PreferenceSkipSource {
    fun markSkipped()

    fun isSkipped(): Boolean

    class PreferenceSkipSourceImpl(
        private val preferences: SharedPreferences
    ) : PreferenceSkipSource {

        override fun markSkipped() {
            preferences.edit { putBoolean("is_skip_notification_permission", true) }
        }

        override fun isSkipped() = preferences.getBoolean("is_skip_notification_permission", false)
    }
}
