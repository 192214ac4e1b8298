/*
 * Rx helpers for dropping errors, setting threads, chaining observables and fire-and-forget
 * subscriptions. Errors are logged only when a message is given.
 */
package app.util2

import app.navbar.AppLogger
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

fun <T> Observable<T>.consumeError(): Observable<T> {
    return this.onErrorResumeNext { _: Throwable ->
        Observable.empty()
    }
}

/**
 * Work runs on the given scheduler, IO by default, and results arrive on the main thread.
 */
fun <T> Observable<T>.io(scheduler: Scheduler = Schedulers.io()) = subscribeOn(scheduler).observeOn(AndroidSchedulers.mainThread())!!

// Chains the observables: each next one is subscribed to once the previous one emits.
fun List<Observable<Unit>>.mergeBooleanObservable(): Observable<Unit> {
	if (size == 0) return Observable.empty()
	if (size == 1) return get(0)
	var result: Observable<Unit>? = null
	forEach { observable ->
		if (result == null) {
			result = observable
		} else {
			// The next observable is subscribed once for every emission of the chain so far, so if
			// the first emits twice, the second is subscribed twice.
			result = result!!.flatMap { observable }
		}
	}
	return result!!
}

fun Completable.subscribeEmpty(errorMsg: String?) = subscribe({}, { if (errorMsg != null) AppLogger.instance.logException(errorMsg, it) })!!

fun <T> Observable<T>.subscribeEmpty(errorMsg: String?) = subscribe({}, { if (errorMsg != null) AppLogger.instance.logException(errorMsg, it) })!!
