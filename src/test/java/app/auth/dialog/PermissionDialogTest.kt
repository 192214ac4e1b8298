/*
 * Shows a fresh PermissionDialog on a launched activity for each of its two buttons and clicks
 * that button. It then checks that the dialog is gone and that the callbacks fired once each, in
 * click order.
 */
package app.auth.dialog

import android.os.Looper
import android.view.View
import com.quavotro.ui.PurchaseActivity
import io.quavotro.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The phone-state rationale (shown by the activation dialog below Android Q only). */
@RunWith(RobolectricTestRunner::class)
class PermissionDialogTest {
    @Test
    fun eachButtonDismissesAndRunsItsCallback() {
        val activity = Robolectric.buildActivity(PurchaseActivity::class.java).setup().get()
        val calls = mutableListOf<String>()
        for (button in listOf(R.id.buttonPermit, R.id.buttonCancel)) {
            val dialog = PermissionDialog.newInstance({ calls += "permit" }, { calls += "cancel" }, null)
            dialog.show(activity.supportFragmentManager, "rationale")
            // Idling the main looper runs the pending show transaction, so requireView has a view.
            shadowOf(Looper.getMainLooper()).idle()
            dialog.requireView().findViewById<View>(button).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertFalse(dialog.isAdded)
        }
        // The order shows that each button ran its own callback and not the other.
        assertEquals(listOf("permit", "cancel"), calls)
    }
}
