/*
 * Gates a feature behind notification listener access and lets the user either open the system
 * listener settings or skip the request. `needsPermission` combines the listener check with the
 * skip flag kept by `PermissionSkipper`. `requestPermission` rechecks that flag, then shows a
 * dialog: its positive button records the skip and runs the caller's callback, and its negative
 * button only launches settings.
 */
package com.quavotro.feature.skippermission.domain.interactor

import android.content.Context
import android.content.Intent
import app.permission.skip.PermissionSkipper
import app.permission.notification.NotificationPermissionGate
import app.navbar.setColor
import app.util2.ResourceHelper
import app.utils.StringResources
import com.afollestad.materialdialogs.MaterialDialog
import io.quavotro.R

class SkipPermissionUseCaseImpl(
    private val repository: PermissionSkipper
) : NotificationPermissionGate {

    // True while the notification listener is off and the request has not been skipped yet
    override fun needsPermission(context: Context): Boolean {
        return !isNotificationListenerEnabled(context) && !repository.isSkipped()
    }

    override fun requestPermission(context: Context, onSkipped: () -> Unit) {
        // Returns without showing a dialog when access is granted or was already skipped, so
        // `onSkipped` is not invoked in that case.
        if (!needsPermission(context)) return
        createSkipPermissionDialog(context, { openNotificationSettings(context) },
            {
                // Marked before the callback, so `needsPermission` is already false inside
                // `onSkipped`.
                repository.markSkipped()
                onSkipped()
            }).show()
    }

    private fun createSkipPermissionDialog(
        context: Context,
        onOpenSettingsClicked: () -> Unit,
        onSkipClicked: () -> Unit
    ): MaterialDialog {
        return MaterialDialog(context).apply {
            title(R.string.skip_permission_dialog_title)
            message(R.string.skip_permission_dialog_description)
            positiveButton(
                text = ResourceHelper.getString(R.string.skip_permission_dialog_positive)
                    .setColor(R.color.skip_permission_dialog_positive_text))
            { onSkipClicked() }
            // Opening settings records nothing, so until the listener is enabled, later calls
            // still find `needsPermission` true and show the dialog again.
            negativeButton(R.string.skip_permission_dialog_negative)
            { onOpenSettingsClicked() }
            cornerRadius(literalDp = 20f)
        }
    }

    private fun isNotificationListenerEnabled(context: Context): Boolean =
        StringResources.isPackageListed(context)

    /**
     * NEW_TASK lets this activity start from a non-Activity context, such as the application
     * context.
     */
    private fun openNotificationSettings(context: Context) = context.startActivity(
        Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}
