/*
 * Tracks whether any of the app's activities is started by counting start and stop callbacks. The
 * state changes only when the count goes from zero to one or from one to zero. It does not change
 * when the latest stop came from a configuration change.
 */
package app.navbar

import android.app.Activity
import android.app.Application
import android.os.Bundle

class ForegroundTracker : Application.ActivityLifecycleCallbacks {
    private var startedCount = 0
    private var changingConfigurations = false
    private var inForeground = false

    fun isInForeground(): Boolean = inForeground

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
    override fun onActivityResumed(activity: Activity) = Unit
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
    override fun onActivityDestroyed(activity: Activity) = Unit
    override fun onActivityPaused(activity: Activity) = Unit

    override fun onActivityStarted(activity: Activity) {
        startedCount += 1
        if (startedCount == 1 && !changingConfigurations) {
            inForeground = true
        }
    }

    override fun onActivityStopped(activity: Activity) {
        // This value is kept from one stop to the next, so a rotation that drops the count to zero
        // and back leaves the state unchanged.
        changingConfigurations = activity.isChangingConfigurations
        startedCount -= 1
        if (startedCount == 0 && !changingConfigurations) {
            inForeground = false
        }
    }
}
