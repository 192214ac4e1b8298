/*
 * Builds a subject that runs block on the Android main thread for each value followed by
 * delayInMillis of silence, so a burst of rapid emissions triggers block once, with the burst's
 * last value.
 */
package app.utils

import android.annotation.SuppressLint
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import java.util.concurrent.TimeUnit

object DelayedSubject {

  @SuppressLint("CheckResult")
  fun <T> createDelayedSubject(delayInMillis: Long, block: (T) -> Unit)
          : Subject<T> = PublishSubject.create<T>().apply {
    this.debounce(delayInMillis, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .map { block(it) }
            .subscribe()
  }
}
