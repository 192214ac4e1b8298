/*
 * Records and reports a skipped notification permission. CombinedSkipper logs the skip to
 * analytics before saving it in preferences. It answers isSkipped from preferences alone.
 */
package app.permission.skip

import app.permission.skip.source.FirebaseSkipSource
import app.permission.skip.source.PreferenceSkipSource

interface PermissionSkipper {

    fun markSkipped()

    fun isSkipped(): Boolean

    class CombinedSkipper(
        private val prefSource: PreferenceSkipSource,
        private val firebaseSource: FirebaseSkipSource
    ) : PermissionSkipper {

        override fun markSkipped() {
            firebaseSource.logNotificationSkipped()
            prefSource.markSkipped()
        }

        override fun isSkipped() = prefSource.isSkipped()
    }
}
