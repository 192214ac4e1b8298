package app.utils

import android.os.Handler
import android.os.Looper
import app.media.widget.MetadataLogger
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 * Subscribes on the given scheduler, io by default, and delivers on the Android main thread.
 */
fun <T> Observable<T>.io(scheduler: Scheduler = Schedulers.io()) : Observable<T> = subscribeOn(scheduler).observeOn(
  AndroidSchedulers.mainThread())

/**
 * Lets "disposables += d" skip a null instead of passing it to add.
 */
operator fun CompositeDisposable.plusAssign(disposable: Disposable?) {
  if(disposable != null) add(disposable)
}

fun runOnMainThread(block: () -> Unit) {
  // On the main thread the block runs at once; elsewhere it is posted and runs later.
  if(Looper.myLooper() == Looper.getMainLooper()) {
    block()
  } else {
    val handler = Handler(Looper.getMainLooper())
    handler.post(MainThreadRunnable(block))
  }
}

/**
 * One shared no-op handler for every emitted item.
 */
private object EmptyConsumer : Consumer<Any?> {
  override fun accept(t: Any?) {
    // empty consumer
  }
}

/**
 * Subscribes to the [Observable] and ignores the emitted events; subscription errors are logged only when a message is given.
 *
 * @param customMessage [optional] message to be logged with a subscription error. If not provided, errors are not logged
 * @return a [Disposable] that can be used to dispose the subscription
 */
fun <T> Observable<T>.subscribeEmpty(customMessage: String? = null): Disposable =
        subscribe(EmptyConsumer, Consumer<Throwable> { throwable ->
          if (customMessage != null) {
            MetadataLogger.reportError(customMessage, throwable)
          }
        })
