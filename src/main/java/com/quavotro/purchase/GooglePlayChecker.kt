/*
 * Wraps a Checkout from the checkout library to report, for a fixed list of in-app SKUs, whether
 * each one is bought and, if not, its price. Construction starts the checkout and creates its
 * inventory, and queryPurchases loads them into a map. When a Lifecycle is given, stop cancels a
 * running load and destroy stops the checkout. Both factories share one lazily created Billing.
 */
package com.quavotro.purchase

import android.app.Service
import androidx.lifecycle.Lifecycle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import com.quavotro.App
import org.solovyev.android.checkout.Sku
import org.solovyev.android.checkout.Inventory
import org.solovyev.android.checkout.Billing
import org.solovyev.android.checkout.Checkout

open class GooglePlayChecker<CHECKOUT : Checkout> internal constructor(
    val lifecycle: Lifecycle? = null,
    val checkout: CHECKOUT,
    private val skus: List<String> = emptyList(),
) : LifecycleObserver {

    private val inventory: Inventory

    /**
     * The checkout is started before its inventory is made. With a null lifecycle, destroy and
     * stop are never called automatically.
     */
    init {
        checkout.start()
        inventory = checkout.makeInventory()
        lifecycle?.addObserver(this)
    }

    /**
     * Each subscription starts a new inventory load. It emits one map and then completes.
     * Exceptions thrown while starting the load are passed to onError.
     */
    fun queryPurchases(): Observable<Map<String, SkuStatus>> = Observable.create(ObservableOnSubscribe {
        try {
            inventory.load(Inventory.Request.create().apply {
                loadPurchases("inapp")
                loadSkus("inapp", skus)
            }, object : Inventory.Callback {
                override fun onLoaded(products: Inventory.Products) {
                    it.onNext(toSkuStatuses(products))
                    it.onComplete()
                }
            })
        } catch (ex: Exception) {
            it.onError(ex)
        }
    })

    private fun toSkuStatuses(products: Inventory.Products): Map<String, SkuStatus> {
        val result = mutableMapOf<String, SkuStatus>()
        // Only the "inapp" product type is read, matching the request built in queryPurchases.
        val inventoryProducts = products.get("inapp")
        skus.forEach { sku ->
            val owned = inventoryProducts.isPurchased(sku)
            // An owned SKU gets a null price, giving SkuStatus(null, true). An unowned SKU gets
            // its detailed price, or null if the SKU is not found.
            result[sku] = SkuStatus(if (owned) null else inventoryProducts.getSku(sku)?.detailedPrice, owned)
        }
        return result
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun destroy() {
        lifecycle?.removeObserver(this)
        checkout.stop()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun stop() {
        // A load is cancelled only while one is running.
        if (inventory.isLoading) inventory.cancel()
    }

    class SkuStatus(val price: Sku.Price?, val isBought: Boolean)


    companion object {
        /**
         * lazy creates one Billing on first use, and every checker made by either factory shares
         * it.
         */
        private val billingLazy = lazy { Billing(App.INSTANCE, App.handler, PublicKeyProvider()) }

        fun createForService(service: Service, skus: List<String>) =
            GooglePlayChecker(null, Checkout.forService(service, createBilling()), skus)

        fun createForActivity(activity: AppCompatActivity, skus: List<String>) =
            GooglePlayChecker(activity.lifecycle, Checkout.forActivity(activity, createBilling()), skus)

        fun createBilling() = billingLazy.value


        private class PublicKeyProvider : Billing.DefaultConfiguration() {
            override fun getPublicKey(): String =
                "YOUR_GOOGLE_PLAY_LICENSE_KEY"
        }

    }
}
