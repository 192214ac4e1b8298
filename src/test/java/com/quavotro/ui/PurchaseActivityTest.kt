/*
 * Drives the purchase screen under Robolectric against a local license server whose address
 * replaces the quavotro.license.url property for each test. Each test builds the activity, acts
 * through its views or its code activation dialog, then waits with await for a toast or a view
 * change. It hands await state(), which holds the latest toast and every request body the server
 * has received. The tests cover the stored price online and offline, local and server checks of a
 * code, the deep link into the screen, the linked-account bind and the nav bar panel. The server
 * and property are set in @Before so that every activity built afterwards sends its requests to
 * this server.
 */
package com.quavotro.ui

import android.accounts.AccountManager
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import app.license.LicenseServer
import app.navbar.NavBarHelper
import com.obrora.music.ui.allinclusive.CodeActivationDialog
import com.quavotro.App
import com.quavotro.ui.main.MainActivity
import io.quavotro.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testing.await
import testing.setProperty

@RunWith(RobolectricTestRunner::class)
class PurchaseActivityTest {
    /**
     * The Robolectric application, used for strings and system services.
     */
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: LicenseServer
    /**
     * Returned by setProperty; calling it puts back the property's previous value.
     */
    private lateinit var restoreLicenseUrl: () -> Unit

    @Before
    fun startLicenseServer() {
        server = LicenseServer()
        // The server is created first because its url() becomes the property value.
        restoreLicenseUrl = setProperty("quavotro.license.url", server.url())
    }

    @After
    fun stopLicenseServer() {
        // Teardown runs in the reverse order of setup: the property is restored first, then the
        // server is closed.
        restoreLicenseUrl()
        server.close()
    }

    /**
     * Passed to await as its state: the latest toast text plus the list of request bodies that the
     * server has seen.
     */
    private fun state() = "; toast ${toast()}, requests ${server.requestBodies()}"

    /**
     * Null until a toast has been shown, which is what the toast waits below poll for.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()?.toString()

    private fun codeDialog(activity: PurchaseActivity): View {
        // Runs pending main-looper work so the dialog's fragment transaction has committed;
        // otherwise the lookup below finds nothing and the cast throws.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = activity.supportFragmentManager.findFragmentByTag("CodeActivationDialog") as CodeActivationDialog
        return dialog.requireView()
    }

    @Test
    fun showsUnpaidFromBillingAndBuyEndsInTheErrorToast() {
        // A price stored by an earlier run: offline it is all there is; online billing's answer
        // (no store: unpaid, no price) replaces it.
        App.pref.preferences.edit().putLong("quavotro_premium_price_amount", 2_990_000)
            .putString("quavotro_premium_price_currency", "EUR").commit()
        val manager = app.getSystemService(ConnectivityManager::class.java)
        // Kept so that the online half of the test can put the same network back.
        val network = manager.activeNetworkInfo
        val connectivity = shadowOf(manager)
        // A null active network makes the activity see itself as offline.
        connectivity.setActiveNetworkInfo(null)
        // Offline, the stored price is shown and the preference is left in place.
        val offline = Robolectric.buildActivity(PurchaseActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, offline.findViewById<TextView>(R.id.textPrice).visibility)
        assertTrue(App.pref.preferences.contains("quavotro_premium_price_amount"))

        // Back online, the next activity gets billing's answer, which arrives asynchronously,
        // hence the await.
        connectivity.setActiveNetworkInfo(network)
        val activity = Robolectric.buildActivity(PurchaseActivity::class.java).setup().get()
        val price = activity.findViewById<TextView>(R.id.textPrice)
        await("the price hidden", state = ::state) { price.visibility == View.GONE }
        assertFalse(App.pref.preferences.contains("quavotro_premium_price_amount"))

        // With no store, buying ends in the error_unknown toast, and the screen stays open.
        activity.findViewById<View>(R.id.buttonBuy).performClick()
        await("the toast", state = ::state) { toast() != null }
        assertEquals(app.getString(R.string.error_unknown), toast())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun badlyFormedCodeIsRefusedWithoutARequestAndAWellFormedOneByTheServer() {
        val activity = Robolectric.buildActivity(PurchaseActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.buttonEnterCode).performClick()
        val dialog = codeDialog(activity)
        val edit = dialog.findViewById<EditText>(R.id.editCode)
        val check = dialog.findViewById<View>(R.id.buttonCheck)

        // Both codes are refused locally: the first has only two groups, and the second has an
        // underscore in its last group.
        for (code in listOf("AB12-CD34", "AB12-CD34-EF56-GH7_")) {
            edit.setText(code)
            check.performClick()
            assertEquals(app.getString(R.string.wrong_activation_code), toast())
        }
        // Gives any request that slipped through 200 ms to reach the server before the count of
        // zero is checked.
        Thread.sleep(200)
        assertEquals(0, server.requestBodies().size)

        // A well-formed code is sent as a key= body and refused by the server.
        edit.setText("AB12-CD34-EF56-GH78")
        check.performClick()
        await("the refusal", state = ::state) { toast() == app.getString(R.string.code_is_wrong) }
        assertTrue(server.requestBodies().single().startsWith("key=AB12-CD34-EF56-GH78&"))
        // After a refusal the link to the key update page is offered.
        dialog.findViewById<View>(R.id.textChanged).apply { assertEquals(View.VISIBLE, visibility) }.performClick()
        assertEquals("https://music-player.example/upd_key", shadowOf(activity).nextStartedActivity.dataString)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun deepLinkOpensThePurchaseScreenWithTheCodeFilledInAndChecked() {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("quavotro://premium_screen/AB12-CD34-EF56-GH78"))
        val main = Robolectric.buildActivity(MainActivity::class.java, link).setup().get()
        // Starts, skipping any PermissionActivity intents, drained in order until the first other
        // one; first() throws if none is left.
        val purchase = generateSequence { shadowOf(main).nextStartedActivity }
            .first { it.component?.className != PermissionActivity::class.java.name }
        assertEquals(PurchaseActivity::class.java.name, purchase.component!!.className)

        // The intent that MainActivity started is fed to the purchase screen as-is.
        val activity = Robolectric.buildActivity(PurchaseActivity::class.java, purchase).setup().get()
        val dialog = codeDialog(activity)
        assertEquals("AB12-CD34-EF56-GH78", dialog.findViewById<EditText>(R.id.editCode).text.toString())
        // The code from the link is checked without a click on the check button.
        await("the refusal", state = ::state) { toast() == app.getString(R.string.code_is_wrong) }
        assertTrue(server.requestBodies().single().startsWith("key=AB12-CD34-EF56-GH78&"))
        assertFalse(activity.isFinishing)
    }

    @Test
    fun linkedAccountIsSentAsTheBindAndRefused() {
        val activity = Robolectric.buildActivity(PurchaseActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.buttonEnterCode).performClick()
        codeDialog(activity).findViewById<View>(R.id.textLinked).performClick()
        // The linked-account link starts an account chooser for a result.
        val chooser = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals("com.google.android.gms.common.account.CHOOSE_ACCOUNT", chooser.action)
        // Answers the chooser as if the user picked this account.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK,
            Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "user@example.com"))
        await("the bind refusal", state = ::state) { toast() == app.getString(R.string.error_bound_is_wrong) }
        // The account name reaches the server URL-encoded inside the bind field, with its @
        // written as %40.
        assertTrue(server.requestBodies().single().startsWith("bind=gp_user%40example.com&"))
        assertFalse(activity.isFinishing)
    }

    @Test
    fun navBarPanelShowsAgainWhenItsTintIsNoLongerFullyTransparent() {
        val activity = Robolectric.buildActivity(PurchaseActivity::class.java).setup().get()
        val helper = NavBarHelper(activity)
        helper.configure()
        // A bottom nav bar, at first with the default fully transparent tint.
        helper.setNavBarSide(0)
        val decor = activity.window.decorView as ViewGroup
        // Takes the panel to be the decor's last child after configure and setNavBarSide.
        val panel = decor.getChildAt(decor.childCount - 1)
        assertEquals(View.GONE, panel.visibility)

        // Any tint with non-zero alpha shows the panel.
        helper.setBaseColor(Color.argb(64, 255, 0, 0))
        assertEquals(View.VISIBLE, panel.visibility)
        // Going through fully transparent and back to a visible tint must show the panel again.
        helper.setBaseColor(Color.TRANSPARENT)
        helper.setBaseColor(Color.argb(200, 255, 0, 0))
        assertEquals(View.VISIBLE, panel.visibility)
    }
}
