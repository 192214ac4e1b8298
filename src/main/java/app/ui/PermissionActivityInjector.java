/*
 * Injection hook that PermissionBaseActivity calls on its generated component during onCreate.
 */
package app.ui;

import com.quavotro.ui.PermissionActivity;

public interface PermissionActivityInjector {
    void injectPermissionActivity(PermissionActivity activity);
}
