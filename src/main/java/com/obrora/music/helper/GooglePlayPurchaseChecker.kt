package com.obrora.music.helper

import android.content.Intent
import app.util2.ToastHelper
import com.quavotro.purchase.GooglePlayChecker
import d.b.k.c_2
import io.quavotro.R
import n.c.a.a.a
import n.c.a.a.e_2
import n.c.a.a.f0
import org.solovyev.android.checkout.Checkout
import org.solovyev.android.checkout.Purchase

class GooglePlayPurchaseChecker(
    activity: c_2,
    listener: f0<Purchase>?,
    skus: List<String>
) : GooglePlayChecker<a>(activity.b(),
    Checkout.c(activity, GooglePlayChecker.getInstance()).also {
        /**
         * The listener is optional and is attached only when one is given.
         */
        if (listener != null) {
            it.l(listener)
        }
    }, skus) {

    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        checkout.q(requestCode, resultCode, data)
    }

    // Any exception thrown while starting the purchase flow is shown as an error toast instead of
    // reaching the caller.
    fun purchase(sku: String) {
        checkout.i(object : Checkout.c_2 {
            override fun b(requests: e_2) {
                try {
                    requests.a("inapp", sku, null, checkout.n())
                } catch (e: Exception) {
                    ToastHelper.showToast(R.string.error_purchase)
                }
            }
        })
    }
}
