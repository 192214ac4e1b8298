package com.quavotro.purchase

import android.app.Service
import androidx.lifecycle.Lifecycle
import d.b.k.c_2
import d.n.e_2
import d.n.n_2
import i.b.h_2
import i.b.j_2
import com.quavotro.App
import n.c.a.a.m0
import n.c.a.a.r
import org.solovyev.android.checkout.Billing
import org.solovyev.android.checkout.Checkout

open class GooglePlayChecker<CHECKOUT : Checkout> internal constructor(
    val lifecycle: Lifecycle? = null,
    val checkout: CHECKOUT,
    private val skus: List<String> = emptyList(),
) : e_2 {

    private val inventory: r

    init {
        checkout.f()
        inventory = checkout.e()
        lifecycle?.a(this)
    }

    /**
     * Emits one map from the inventory callback and then completes. An exception thrown while
     * starting the load goes to it.g instead.
     */
    fun queryPurchases(): h_2<Map<String, SkuStatus>> = h_2.f(j_2 {
        try {
            inventory.a(r.d_2.b().apply {
                d("inapp")
                f("inapp", skus)
            }, object : r.a {
                override fun a(products: r.c_2) {
                    it.h(toSkuStatuses(products))
                    it.d()
                }
            })
        } catch (ex: Exception) {
            it.g(ex)
        }
    })

    private fun toSkuStatuses(products: r.c_2): Map<String, SkuStatus> {
        val result = mutableMapOf<String, SkuStatus>()
        val inventoryProducts = products.d("inapp")
        skus.forEach { sku ->
            val owned = inventoryProducts.d(sku)
            // Every requested sku gets an entry. Owned ones carry null details. Unowned ones carry
            // details only when the inventory lists the sku.
            result[sku] = SkuStatus(if (owned) null else inventoryProducts.b(sku)?.c, owned)
        }
        return result
    }

    @n_2(Lifecycle.Event.ON_DESTROY)
    fun destroy() {
        lifecycle?.c(this)
        checkout.h()
    }

    @n_2(Lifecycle.Event.ON_STOP)
    fun stop() {
        if (inventory.x()) inventory.cancel()
    }

    class SkuStatus(val details: m0.b?, val owned: Boolean)


    companion object {
        /**
         * A single Billing is shared by all checkers and created on first use. Kotlin's default
         * lazy is synchronized.
         */
        private val billingLazy = lazy { Billing(App.handler, PublicKeyProvider()) }

        /**
         * With no lifecycle, no observer is registered, so destroy and stop are never called
         * automatically here.
         */
        fun createForService(service: Service, skus: List<String>) =
            GooglePlayChecker(null, Checkout.d(service, createBilling()), skus)

        fun createForActivity(activity: c_2, skus: List<String>) =
            GooglePlayChecker(activity.b(), Checkout.c(activity, createBilling()), skus)

        fun createBilling() = billingLazy.value


        private class PublicKeyProvider : Billing.j_2() {
            override fun c(): String =
                "YOUR_GOOGLE_PLAY_LICENSE_KEY"
        }

    }
}
