/*
 * Ignores its Unit input and returns the same source given at construction, so each mapped signal
 * yields that one Observable.
 */
package lyrics.search

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

/**
 * 响应式流转换映射器
 * @param source 每次映射都返回的可观察对象
 */
class ObservableSwitchMapper<T, R>(
    private val source: Observable<out T>

) : Function<Unit, ObservableSource<out T>> {
    
    override fun apply(it: Unit): ObservableSource<out T> {
        return source
    }
}
