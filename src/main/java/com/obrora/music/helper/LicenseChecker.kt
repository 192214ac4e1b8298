/*
 * Decides whether an SKU counts as purchased and at what price, using an in-memory cache, values
 * kept in BillingStore, an activation check through LicenseChecker2 and the Google Play purchase
 * query. loadPrice tries these sources in turn, and every answer is a Result whose type records
 * its source. Subscriptions share one CompositeDisposable, which is disposed on the observed
 * lifecycle's ON_DESTROY.
 */
package com.obrora.music.helper

import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.Lifecycle
import app.navbar.ErrorMessageMapper
import app.license.LicenseChecker2
import price.store.BillingStore
import app.util2.DeviceInfo
import app.util2.ToastHelper
import app.util2.io
import app.utils.plusAssign
import com.quavotro.purchase.GooglePlayChecker
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.quavotro.R
import java.util.concurrent.Callable
import org.solovyev.android.checkout.Sku

class LicenseChecker(
    context: Context,
    preferences: SharedPreferences,
    private val mGooglePlayChecker: GooglePlayChecker<*>,
    private val lifecycle: Lifecycle? = null
) : LifecycleObserver {
    private val store = BillingStore(context, preferences)
    private val disposables = CompositeDisposable()
    private val resultCache = mutableMapOf<String, Result>()
    private var pendingAction: (() -> Unit)? = null
    /**
     * Counts loadPrice calls whose callback has not fired yet; pendingAction runs once, and is
     * then cleared, when this count falls back to zero.
     */
    private var pendingLoads = 0

    /**
     * cache() runs the purchase query once and replays its outcome to later subscribers; each SKU
     * is cached with type 3, and its price and bought flag are written to the store.
     */
    private val mGooglePlayObservable: Observable<Unit> = mGooglePlayChecker.queryPurchases().map { skuMap ->
        skuMap.keys.forEach { sku ->
            skuMap[sku]?.also {
                cacheResult(sku, Result(it.isBought, it.price, 3))
                store.setPrice(sku, it.price, it.isBought)
            }
        }
    }.cache()

    init {
        lifecycle?.addObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun destroy(){
        lifecycle?.removeObserver(this)
        disposables.dispose()
        // A checker with no lifecycle of its own is stopped and destroyed here, on this object's
        // ON_DESTROY.
        if (mGooglePlayChecker.lifecycle == null) {
            mGooglePlayChecker.stop()
            mGooglePlayChecker.destroy()
        }
    }

    fun localResult(sku: String): Result {
        val isPurchased = store.isPurchased(sku)
        val price = store.getPrice(sku)
        return Result(isPurchased, price, 1)
    }

    fun loadPrice(sku: String, block: (Result) -> Unit) {
        pendingLoads++
        fun sendResult(result: Result) {
            block(result)
            pendingLoads--
            if (pendingLoads == 0) {
                pendingAction?.also {action ->
                    action()
                    pendingAction = null
                }
            }
        }

        val result = resultCache[sku]
        if (result != null) { 
            // return cached result
            sendResult(result)
            return
        }
        
        // Outside offline mode, the stored purchase flag and price are returned without any check.
        if (!DeviceInfo.isOfflineMode) {
            val local = localResult(sku)
            sendResult(local)
            return
        }
        
        // In offline mode the stored activation is verified first; on error the Google Play query
        // is tried, and if that also fails the caller gets Result(false), which has an EMPTY price
        // and type 4.
        checkStoredLicense(sku, {
            sendResult(it)
        }, { _ ->
            // something wrong
            observePrice(sku, {
                sendResult(it)
            }, { _ ->
                sendResult(Result(false))
            })
        })
    }

    fun observePrice(
        sku: String,
        onSuccess: (Result) -> Unit,
        onError: (Throwable?) -> Unit
    ){
        // Success here only means the shared query finished; the SKU must also have a cached
        // entry, or onError receives null.
        val disposable = mGooglePlayObservable.io(AndroidSchedulers.mainThread()).subscribe(
            {
                val data = resultCache[sku]
                if (data != null){
                    onSuccess(data)
                }else{
                    onError(null)
                }
            },
            ErrorConsumer(onError)
        )
        disposables += disposable
    }

    fun verifyLicense(
        sku: String,
        code: String?,
        bind: String?,
        onSuccess: (Result) -> Unit,
        onError: (Throwable?) -> Unit
    ) {
        // With neither a code nor a bind there is nothing to check, so this fails at once.
        if ((code.isNullOrBlank() && bind.isNullOrBlank())){
            onError(null)
            return
        }

        // A true check marks the SKU bought, stores the non-blank code and bind, and caches a type
        // 2 result; a false one clears whichever of the code and bind was tried.
        val onCheckResultConsumer = Consumer<Boolean> {
            if (it) {
                store.setBought(sku, true)
                if (!code.isNullOrBlank()) {
                    store.setActivationCode(sku, code)
                }

                if (!bind.isNullOrBlank()) {
                    store.setActivationBind(sku, bind)
                }
                val result = cacheResult(sku, Result(true, type = 2))
                onSuccess(result)
            } else {
                if (!code.isNullOrBlank()){
                    store.setActivationCode(sku, null)
                }
                if (!bind.isNullOrBlank()){
                    store.setActivationBind(sku, null)
                }
                onError(null)
                // A null code selects the bind message, which is what checkStoredLicense causes
                // whenever a bind is stored.
                if (code != null){
                    ToastHelper.showToast(R.string.code_is_wrong)
                }else{
                    ToastHelper.showToast(R.string.error_bound_is_wrong)
                }
            }
        }

        val single = Observable.fromCallable(CheckCallable(code, bind, sku))
        val disposable = single.io().subscribe(onCheckResultConsumer, ErrorLogConsumer(onError))
        disposables += disposable
    }

    class ErrorLogConsumer(val onError: (Throwable) -> Unit) : Consumer<Throwable>{
        override fun accept(e: Throwable) {
            ToastHelper.showToast(ErrorMessageMapper.toUserMessage(e))
            onError(e)
        }
    }

    class ErrorConsumer(val onError: (Throwable) -> Unit) : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            onError(e)
        }
    }

    class CheckCallable(val code: String?, val bind: String?, val sku: String) : Callable<Boolean>{
        override fun call(): Boolean {
            return LicenseChecker2.checkLicense(code, bind, sku)
        }
    }

    fun checkStoredLicense(sku: String, onSuccess: (Result) -> Unit, onError: (Throwable?) -> Unit){
        val (code, bind) = store.getActivation(sku)

        // a stored bind is checked without the code
        val usePurchaseUuid = !bind.isNullOrBlank()
        // For example, a stored code and bind give verifyLicense(null, bind), a code alone gives
        // (code, null), and neither makes verifyLicense fail at once.
        val pCode = if (usePurchaseUuid) null else code
        val pBind = bind

        verifyLicense(sku, pCode, pBind, onSuccess, onError)
    }

    fun cacheResult(sku: String, result: Result): Result{
        resultCache[sku] = result
        return result
    }

    // type: 1 stored locally, 2 activation check, 3 Google Play, 4 default / not purchased
    data class Result(
            val isPurchased: Boolean,
            var price: Sku.Price? = null,
            var type: Int = 4
    ){
        /**
         * Any not-purchased Result gets type 4, and an EMPTY price when none was given; for
         * example, Result(false, p, 3) keeps p but becomes type 4.
         */
        init {
            if (!isPurchased && price == null){
                price = Sku.Price.EMPTY
            }
            if (!isPurchased){
                type = 4
            }
        }
    }
}
