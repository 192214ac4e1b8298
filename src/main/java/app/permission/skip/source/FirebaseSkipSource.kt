/*
 * Reports a skipped notification permission by setting the analytics user property
 * current_permission to notification_skipped, rather than logging an event.
 */
package app.permission.skip.source

import com.google.firebase.analytics.FirebaseAnalytics

interface FirebaseSkipSource {

    fun logNotificationSkipped()

    class FirebaseSkipSourceImpl(
        private val analytics: FirebaseAnalytics
    ) : FirebaseSkipSource {

        override fun logNotificationSkipped() {
            analytics.setUserProperty("current_permission", "notification_skipped")
        }
    }

    companion object
}
