/*
 * Drives in-app purchases through a Checkout bound to the given activity. The constructor opens
 * the purchase flow when a listener is given, and purchase() starts a request on it once billing
 * is ready. The activity must pass its results to handleActivityResult so the checkout can finish.
 */
package com.obrora.music.helper

import android.content.Intent
import app.util2.ToastHelper
import com.quavotro.purchase.GooglePlayChecker
import androidx.appcompat.app.AppCompatActivity
import io.quavotro.R
import org.solovyev.android.checkout.ActivityCheckout
import org.solovyev.android.checkout.BillingRequests
import org.solovyev.android.checkout.RequestListener
import org.solovyev.android.checkout.Checkout
import org.solovyev.android.checkout.Purchase

class GooglePlayPurchaseChecker(
    activity: AppCompatActivity,
    listener: RequestListener<Purchase>?,
    skus: List<String>
) : GooglePlayChecker<ActivityCheckout>(activity.lifecycle,
    Checkout.forActivity(activity, GooglePlayChecker.createBilling()).also {
        if (listener != null) {
            it.createPurchaseFlow(listener)
        }
    }, skus) {

    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        checkout.onActivityResult(requestCode, resultCode, data)
    }

    fun purchase(sku: String) {
        checkout.whenReady(object : Checkout.EmptyListener() {
            override fun onReady(requests: BillingRequests) {
                try {
                    // Any exception thrown while starting the request is caught and shown only as
                    // an error toast, so the caller gets no callback.
                    requests.purchase("inapp", sku, null, checkout.purchaseFlow)
                } catch (e: Exception) {
                    ToastHelper.showToast(R.string.error_purchase)
                }
            }
        })
    }
}
