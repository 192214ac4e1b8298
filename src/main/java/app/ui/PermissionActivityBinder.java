/*
 * Sets the public notificationPermissionUseCase field of a PermissionActivity to the given
 * NotificationPermissionGate, injecting it into that field directly.
 */
package app.ui;

import com.quavotro.ui.PermissionActivity;

import app.permission.notification.NotificationPermissionGate;

public final class PermissionActivityBinder {

    public static void bindPermissionState(PermissionActivity activity, NotificationPermissionGate notificationPermissionUseCase) {
        activity.notificationPermissionUseCase = notificationPermissionUseCase;
    }
}
