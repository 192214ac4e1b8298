/*
 * Hands out the preferences held by App.pref and the FirebaseAnalytics instance for a given
 * context, and keeps no state of its own.
 */
package app.analytics

import android.content.Context
import android.content.SharedPreferences
import com.quavotro.App
import com.google.firebase.analytics.FirebaseAnalytics

object AnalyticsHelper {
	fun getPreferences(): SharedPreferences {
		return App.pref.preferences
	}

	fun getFirebaseAnalytics(context: Context): FirebaseAnalytics {
		return FirebaseAnalytics.getInstance(context)
	}
}
