/*
 * Tests the permission screen and the gate that sends the main screen to it. The tests cover which
 * use case both activities get injected, when MainActivity finishes and redirects, what each
 * button starts, and how the skip dialog lets the user through. Results are read from each
 * activity's shadow: started activities, permission requests and finishing state. Before each test
 * the notification-listener setting is set to an empty string, so every test starts with no
 * listener access.
 */
package com.quavotro.ui

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.app.Application.ActivityLifecycleCallbacks
import android.content.ComponentName
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.os.Looper
import android.provider.Settings
import android.view.View
import androidx.databinding.DataBindingUtil
import app.databinding.PermissionBinding
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.app.AppComponent
import com.app.BaseApplication
import com.quavotro.App
import com.quavotro.metadata.LyricsNotificationService
import com.quavotro.feature.skippermission.domain.interactor.SkipPermissionUseCaseImpl
import com.quavotro.ui.main.MainActivity
import io.quavotro.R
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings

@RunWith(RobolectricTestRunner::class)
class PermissionActivityTest {
    /**
     * The application is cast to BaseApplication so the test can check its generatedComponent.
     */
    private val app = RuntimeEnvironment.getApplication() as BaseApplication

    @Before
    fun noNotificationListenerEnabled() {
        // As on a device with none enabled ("", not null: NotificationManagerCompat keeps its last
        // answer while the setting is null, which other tests may have filled).
        Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners", "")
    }

    @Test
    fun theGateIsInjectedFromTheAppComponentBeforeSuperOnCreate() {
        val gates = mutableListOf<Any>()
        // Activity.onCreate (reached through super.onCreate) reports onActivityCreated.
        app.registerActivityLifecycleCallbacks(Proxy.newProxyInstance(javaClass.classLoader,
            arrayOf(ActivityLifecycleCallbacks::class.java)) { _, method, args ->
            if (method.name == "onActivityCreated") when (val activity = args[0]) {
                is PermissionActivity -> gates += activity.notificationPermissionUseCase
                is MainActivity -> gates += activity.notificationPermissionUseCase
            }
            null
        } as ActivityLifecycleCallbacks)
        Robolectric.buildActivity(PermissionActivity::class.java).setup()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // Both activities reached onActivityCreated with a SkipPermissionUseCaseImpl already set,
        // and the application's component is an AppComponent.
        assertTrue(app.generatedComponent() is AppComponent)
        assertEquals(2, gates.size)
        assertTrue(gates.all { it is SkipPermissionUseCaseImpl })
    }

    @Test
    fun mainScreenSendsTheUserHereUntilNotificationAccessStorageAndOverlayAreGranted() {
        val first = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // With no listener access, storage or overlay permission, the main screen finishes and
        // starts the permission screen.
        assertTrue(first.isFinishing)
        assertEquals(PermissionActivity::class.java.name, shadowOf(first).nextStartedActivity.component!!.className)

        // Grants all three: listener access for the app's own service, storage, and drawing over
        // other apps.
        Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners",
            ComponentName(app, LyricsNotificationService::class.java).flattenToString())
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE)
        ShadowSettings.setCanDrawOverlays(true)
        val second = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertFalse(second.isFinishing)
        assertNull(shadowOf(second).nextStartedActivity)
    }

    @Test
    fun buttonsOpenTheirSettings() {
        val activity = Robolectric.buildActivity(PermissionActivity::class.java).setup().get()
        val shadow = shadowOf(activity)

        activity.findViewById<View>(R.id.buttonNotifPermission).performClick()
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadow.nextStartedActivity.action)

        activity.findViewById<View>(R.id.buttonWritePermission).performClick()
        assertEquals(123, shadow.lastRequestedPermission.requestCode)
        assertEquals(listOf(WRITE_EXTERNAL_STORAGE), shadow.lastRequestedPermission.requestedPermissions.toList())
        // Denied while the system shows no rationale: the app's details page, where it can be granted.
        activity.onRequestPermissionsResult(123, arrayOf(WRITE_EXTERNAL_STORAGE), intArrayOf(PERMISSION_DENIED))
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadow.nextStartedActivity.action)

        activity.findViewById<View>(R.id.buttonOverlayPermission).performClick()
        val overlay = shadow.nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.intent.action)
        // The overlay settings open for this package only, through a package: URI, and their
        // result comes back under request code 124.
        assertEquals("package:${app.packageName}", overlay.intent.dataString)
        assertEquals(124, overlay.requestCode)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun aButtonWhoseStateIsNotSetYetCountsAsNotGranted() {
        val activity = Robolectric.buildActivity(PermissionActivity::class.java).setup().get()
        // This separately inflated binding has its item set but no permission state. A click on it
        // must still open the listener settings, as for access not yet granted.
        val binding = DataBindingUtil.inflate<PermissionBinding>(activity.layoutInflater, R.layout.activity_permission, null, false)
        binding.setItem(activity)
        binding.executePendingBindings()
        binding.root.findViewById<View>(R.id.buttonNotifPermission).performClick()
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun skipDialogLetsTheUserOnOnceStorageAndOverlayAreGranted() {
        val activity = Robolectric.buildActivity(PermissionActivity::class.java).setup().get()
        val shadow = shadowOf(activity)
        // Storage is granted through the permission result, and overlay through an OK result from
        // its settings screen. Both are in place before the skip dialog is used.
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE)
        activity.onRequestPermissionsResult(123, arrayOf(WRITE_EXTERNAL_STORAGE), intArrayOf(PERMISSION_GRANTED))
        ShadowSettings.setCanDrawOverlays(true)
        activity.findViewById<View>(R.id.buttonOverlayPermission).performClick()
        shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        assertFalse(activity.isFinishing)

        // The dialog's other button opens the notification-listener settings instead.
        activity.findViewById<View>(R.id.buttonSkipPermission).performClick()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.NEGATIVE).performClick()
        // The looper is idled so the dialog button's work runs before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadow.nextStartedActivity.action)
        assertFalse(activity.isFinishing)

        activity.findViewById<View>(R.id.buttonSkipPermission).performClick()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(MainActivity::class.java.name, shadow.nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
        assertTrue(App.pref.preferences.getBoolean("is_skip_notification_permission", false))
    }
}
