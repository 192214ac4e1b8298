/*
 * Checks that DeviceInfo reads live system state. Its network members follow the shadow
 * ConnectivityManager, and its storage and overlay permission members follow the shadow grants and
 * the shadow overlay setting.
 */
package app.util2

import android.Manifest
import android.content.Context
import android.net.ConnectivityManager
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings

@RunWith(RobolectricTestRunner::class)
class DeviceInfoTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun offlineModeFollowsTheHostsNetwork() {
        // The licence check runs only while this is true, i.e. while a network is connected.
        assertTrue(DeviceInfo.isOfflineMode)
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Clearing the active network info turns both members false.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        assertFalse(DeviceInfo.isOfflineMode)
        assertFalse(DeviceInfo.connectivity.isConnected())
    }

    @Test
    fun permissionMembersFollowStorageAndOverlay() {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Both are denied first, so each later assertion isolates one change.
        ShadowSettings.setCanDrawOverlays(false)
        assertFalse(DeviceInfo.permissionInfo.hasStoragePermission)
        assertFalse(DeviceInfo.permissionInfo.hasOverlayPermission(app))

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        assertTrue(DeviceInfo.permissionInfo.hasStoragePermission)
        // Granting storage leaves the overlay member false, so the two are read independently.
        assertFalse(DeviceInfo.permissionInfo.hasOverlayPermission(app))

        // The overlay grant, which the onboarding's third button asks for, is the other member.
        ShadowSettings.setCanDrawOverlays(true)
        assertTrue(DeviceInfo.permissionInfo.hasOverlayPermission(app))
    }
}
