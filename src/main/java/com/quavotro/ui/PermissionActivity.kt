/*
 * Gates entry to the main screen on three conditions: storage permission, the notification gate no
 * longer needing permission, and overlay permission. checkPermissions samples all three and caches
 * them. When all three hold, it opens MainActivity and finishes; otherwise it rebinds the layout
 * so each button shows its state. It runs on create, on every start, after the overlay settings
 * result, after a granted storage request and in the notification gate's callback. The companion
 * check lets other code decide whether to show this screen at all.
 */
package com.quavotro.ui

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.os.Bundle
import android.view.View
import androidx.databinding.DataBindingUtil
import app.permission.notification.NotificationPermissionGate
import app.ui.PermissionBaseActivity
import app.ui.PlayerCallback
import app.util2.DeviceInfo
import app.util2.IntentHelper
import com.quavotro.ui.main.MainActivity
import com.quavotro.utils.ViewUtils.setMargins
import io.quavotro.R
import app.databinding.PermissionBinding

class PermissionActivity : PermissionBaseActivity(), PlayerCallback {

    /**
     * Must be assigned before onCreate, because onCreate calls checkPermissions, which uses it at
     * once and would throw if it were unset.
     */
    lateinit var notificationPermissionUseCase: NotificationPermissionGate
    /**
     * The three cached flags start null, so the first checkPermissions call always counts as a
     * change.
     */
    private var notificationHandled: Boolean? = null
    private var storageGrantedCached: Boolean? = null
    private var overlayAllowedCached: Boolean? = null
    private var binding: PermissionBinding? = null
    /**
     * True when the rationale flag was already false just before the last storage request.
     */
    private var storageRequested = false

    // Rebinds the layout only when one of the cached states has changed
    fun checkPermissions(): Boolean {
        val storageGranted = DeviceInfo.permissionInfo.hasStoragePermission
        val notificationHandled = !notificationPermissionUseCase.needsPermission(this)
        var overlayAllowed = DeviceInfo.permissionInfo.hasOverlayPermission(this)

        if (storageGrantedCached != storageGranted ||
            this.notificationHandled != notificationHandled ||
            overlayAllowedCached != overlayAllowed
        ) {
            storageGrantedCached = storageGranted
            this.notificationHandled = notificationHandled
            overlayAllowedCached = overlayAllowed
            if (storageGranted && notificationHandled && overlayAllowed) {
                //permission granted
                openMainActivity()
                finish()
                return true
            }
            // binding is still null during the call made from onCreate, so onCreate binds the
            // layout itself after setContentView.
            binding?.bindLayout()
        }
        return false
    }

    @SuppressLint("NewApi")
    fun isStoragePermanentlyDenied(): Boolean {
        val canShow = shouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE)
        // This is false after a denial with "don't ask again", but also before the first request.
        // That is why onStoragePermissionClick samples it before asking.
        return !canShow
    }

    fun openMainActivity() {
        val intent = Intent(this, MainActivity::class.java)
        startActivity(intent)
    }

    private fun PermissionBinding.updateSkipButtonMargin() {
        // The first button's bottom margin is widened once storage and overlay are both granted;
        // nothing here sets it back.
        if (storageGrantedCached == true && overlayAllowedCached == true) {
            setMargins(firstButton,
                bottom = resources.getDimensionPixelOffset(R.dimen.activity_permission_buttons_skip_visible_margin_bottom)
            )
        }
    }

    private fun PermissionBinding.bindLayout() {
        // The first button follows the notification gate, the second follows storage and the third
        // follows overlay.
        setFirstEnabled(notificationHandled)
        setSecondEnabled(storageGrantedCached)
        setThirdEnabled(overlayAllowedCached)
        setItem(this@PermissionActivity)
        updateSkipButtonMargin()
        // Applies the bindings now, so the buttons reflect the new states at once rather than on a
        // later binding pass.
        executePendingBindings()
    }

    override fun onNotificationAccessClick() {
        val intent: Intent = IntentHelper.notificationListenerIntent()
        startActivity(intent)
    }

    override fun onOverlayPermissionClick() {
        startActivityForResult(IntentHelper.overlayPermissionIntent(this), 124)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 124 matches the overlay-settings request in onOverlayPermissionClick.
        if (requestCode == 124) {
            checkPermissions()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Stops before setContentView when everything is already granted, because the activity is
        // already finishing.
        if (checkPermissions()) return

        binding = DataBindingUtil.setContentView(this, R.layout.activity_permission)
        binding!!.bindLayout()
    }

    @TargetApi(value = 23)
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // 123 matches the storage request in onStoragePermissionClick. An empty result means the
        // request was interrupted.
        if (requestCode != 123) return
        if (grantResults.isEmpty()) return

        // Only the first result is read, since the request asks for one permission. On a denial
        // where the rationale flag was false both before and after asking, the system dialog could
        // not be shown, so the app's settings page is opened instead.
        if (grantResults[0] == PERMISSION_GRANTED) {
            checkPermissions()
        } else if (storageRequested && isStoragePermanentlyDenied()) {
            startActivity(IntentHelper.appDetailsIntent(this))
        }
    }

    fun onSkipPermissionClick(view: View) {
        // Lets the notification gate run its own request and then rechecks all three states in its
        // callback.
        notificationPermissionUseCase.requestPermission(this) {
            checkPermissions()
        }
    }

    override fun onStart() {
        super.onStart()
        // Catches returns from settings screens opened without a result, such as the notification
        // listener settings.
        checkPermissions()
    }

    override fun onStoragePermissionClick() {
        // Before the first request this is false, so it is true; after one plain denial the
        // rationale becomes true and no settings redirect follows. Only a false value both here
        // and after the request leads to the redirect.
        storageRequested = isStoragePermanentlyDenied()
        requestPermissions(arrayOf(WRITE_EXTERNAL_STORAGE), 123)
    }

    companion object {
        fun shouldShowPermissionPrompt(
            context: Context,
            skipPermissionUseCase: NotificationPermissionGate
        ): Boolean {
            // True when any of the three conditions that checkPermissions needs is still missing.
            return !DeviceInfo.permissionInfo.hasStoragePermission ||
                    skipPermissionUseCase.needsPermission(context) ||
                    !DeviceInfo.permissionInfo.hasOverlayPermission(context)
        }
    }
}
