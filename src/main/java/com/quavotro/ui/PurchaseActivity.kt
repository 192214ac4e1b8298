/*
 * Shows the premium upgrade screen and turns a successful store purchase or code activation into a
 * PREMIUM license event. onCreate builds the purchase and license checkers and styles the views
 * from the current bubble theme. When the launching intent carries an activation code, it also
 * opens the code dialog. Purchase results come back through onActivityResult to the store checker.
 * The activity is a RequestListener for purchases: onSuccess posts PREMIUM and finishes, and
 * onError shows a mapped toast.
 */
package com.quavotro.ui

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import app.navbar.AppLogger
import app.navbar.ErrorMessageMapper
import app.navbar.NavBarHelper
import price.store.nullIfEmpty
import app.util2.withStyledColor
import app.util2.withStyledResourceId
import app.util2.ToastHelper
import com.quavotro.App
import com.quavotro.BubbleService
import com.quavotro.purchase.model.License
import com.quavotro.views.bubble.SettingViewPresenterMediator
import com.obrora.music.helper.GooglePlayPurchaseChecker
import com.obrora.music.helper.LicenseChecker
import com.obrora.music.ui.allinclusive.CodeActivationDialog
import io.quavotro.R
import app.databinding.PurchaseBinding
import org.solovyev.android.checkout.Sku
import org.greenrobot.eventbus.EventBus
import org.solovyev.android.checkout.Purchase
import org.solovyev.android.checkout.RequestListener

class PurchaseActivity : AppCompatActivity(), RequestListener<Purchase> {

    private lateinit var mBinding: PurchaseBinding
    private var purchaseChecker: GooglePlayPurchaseChecker? = null
    private lateinit var mLicenseChecker: LicenseChecker
    /**
     * Theme color for the buy and price text, handed to the code dialog; it stays 0 until
     * applyStyle's color callback runs.
     */
    private var saveButtonColor = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_purchase)

        // The checkers are built before the views. Styling runs before the activation intent is
        // handled, so a dialog opened from the intent already gets the theme color.
        initPurchaseChecker()
        initViews()
        handleActivationIntent()
        BubbleService.attach(this)
    }


    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A relaunch into this existing activity only re-attaches the bubble service.
        BubbleService.attach(this)
    }

    private fun handleActivationIntent() {
        intent.getStringExtra("activation_code")?.let { activationCode ->
            showCodeActivationDialog(activationCode)
        }
    }

    private fun initPurchaseChecker() {
        purchaseChecker = GooglePlayPurchaseChecker(
            this,
            this,
            listOf("quavotro_premium")
        )
        mLicenseChecker = LicenseChecker(
            this,
            App.pref.preferences,
            purchaseChecker!!
        )
        // Shows the locally stored price first, then replaces it when the store returns a fresh
        // one.
        bindPrice(mLicenseChecker.localResult("quavotro_premium").price)
        mLicenseChecker.loadPrice("quavotro_premium") { bindPrice(it.price) }
    }

    private fun applyStyle(cssResId: Int) {
        var cssResId = cssResId
        // The plain lyrics style is swapped for its Water variant before the background and button
        // color are read from it.
        if (cssResId == R.style.BubbleView_Lyrics) {
            cssResId = R.style.BubbleView_Lyrics_Water
        }
        withStyledResourceId(
            cssResId,
            R.attr.activity_purchase_background
        ) { resId: Int -> findViewById<ScrollView>(R.id.rootView).setBackgroundResource(resId) }
        withStyledColor(
            cssResId,
            R.attr.bubble_lyrics_button_save_color
        ) { color: Int ->
            saveButtonColor = color
            (findViewById<View>(R.id.textBuy) as TextView).setTextColor(
                color
            )
            (findViewById<View>(R.id.textPrice) as TextView).setTextColor(
                color
            )
        }
    }

    private fun linkSupportText() {
        // The support text is padded for the navigation bar inset only on API 26 and above.
        if (Build.VERSION.SDK_INT >= 26) {
            val textSupportPolicy = findViewById<TextView>(R.id.textSupport)
            val navBarHelper = NavBarHelper(this)
            navBarHelper.configure(
                false,
                listOf<NavBarHelper.PaddedContent?>(
                    NavBarHelper.create(textSupportPolicy, true, false, false)
                )
            )
            navBarHelper.applyInsets()
        }
    }

    private fun lockOrientation() {
        // Portrait is forced on every API level except 26, where the orientation is left
        // unspecified.
        requestedOrientation =
            if (Build.VERSION.SDK_INT == 26) ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    private fun initViews() {
        lockOrientation()
        linkSupportText()
        applyStyle(SettingViewPresenterMediator.getInstance().getThemeStyle())
        findViewById<TextView>(R.id.textSupport).text =
            Html.fromHtml(getString(R.string.activity_purchase_support))
    }

    private fun grantPremiumAndFinish() {
        // Other screens learn of the new license only through this event; the activity then
        // closes.
        EventBus.getDefault().post(License.PREMIUM)
        finish()
    }

    private fun bindPrice(product: Sku.Price?) {
        // nullIfEmpty turns an empty store price into null, so the layout binds null rather than
        // an empty price.
        mBinding.setPrice(product?.nullIfEmpty())
        mBinding.executePendingBindings()
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards results so that the purchase flow started by onBuyClicked can complete.
        purchaseChecker?.handleActivityResult(requestCode, resultCode, data)
    }

    fun onBuyClicked(view: View) {
        purchaseChecker?.purchase("quavotro_premium")
    }

    /**
     * activationCodePassed is null when the dialog is opened from the button and is the intent's
     * code when the screen is launched with one. A successful activation grants premium and closes
     * the screen.
     */
    fun showCodeActivationDialog(activationCodePassed: String? = null) {
        CodeActivationDialog.newInstance(
            activationCodePassed,
            "quavotro_premium",
            saveButtonColor
        ) {
            grantPremiumAndFinish()
        }.show(supportFragmentManager, CodeActivationDialog::class.java.simpleName)
    }

    fun onEnterCodeClick(@Suppress("UNUSED_PARAMETER") view: View) {
        showCodeActivationDialog()
    }

    override fun onSuccess(result: Purchase) {
        grantPremiumAndFinish()
    }

    override fun onError(response: Int, e: Exception) {
        // Failures only log and show a toast, so the screen stays open for another try.
        AppLogger.d(e)
        ToastHelper.showToast(ErrorMessageMapper.toUserMessage(e))
    }
}
