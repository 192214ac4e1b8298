/*
 * Builds intents for system settings screens, web links and the in-app purchase screen. Callers
 * start them themselves.
 */
package app.util2

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import com.quavotro.ui.PurchaseActivity

object IntentHelper {

    fun appDetailsIntent(context: Context): Intent {
        return Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.packageName, null))
    }

    fun notificationListenerIntent(): Intent {
        // FLAG_ACTIVITY_NEW_TASK lets this be started from a context that is not an activity.
        return Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    fun webIntent(url: String): Intent {
        val correctedUrl = if (url.contains("://")) url else "http://${url}"
        return Intent()
                .setAction(Intent.ACTION_VIEW)
                .setData(Uri.parse(correctedUrl))
    }

    fun overlayPermissionIntent(context: Context): Intent {
        return Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:${context.packageName}"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    fun purchaseIntent(context: Context, activationCode: String? = null): Intent {
        return Intent(context, PurchaseActivity::class.java)
                .apply {
                    // The extra is added only when a code is given, so the purchase screen finds
                    // no key rather than a null value.
                    if (activationCode != null) {
                        putExtra("activation_code", activationCode)
                    }
                }
    }
}
