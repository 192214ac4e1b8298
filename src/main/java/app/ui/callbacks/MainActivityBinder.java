/*
 * Sets the public notificationPermissionUseCase field of a MainActivity to the given
 * NotificationPermissionGate; bindAdState assigns only that field.
 */
package app.ui.callbacks;

import com.quavotro.ui.main.MainActivity;

import app.permission.notification.NotificationPermissionGate;

public final class MainActivityBinder {

    public static void bindAdState(MainActivity activity, NotificationPermissionGate notificationPermissionUseCase) {
        activity.notificationPermissionUseCase = notificationPermissionUseCase;
    }
}
