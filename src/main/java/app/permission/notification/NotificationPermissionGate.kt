/*
 * Contract for checking whether notification permission is needed and for requesting it with a
 * callback.
 */
package app.permission.notification

import android.content.Context

interface NotificationPermissionGate {
    fun requestPermission(context: Context, callback: () -> Unit)
    fun needsPermission(context: Context): Boolean
}
