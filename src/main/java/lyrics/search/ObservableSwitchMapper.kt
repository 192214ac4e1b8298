package lyrics.search

import i.b.h_2
import i.b.k_2
import i.b.s.f_2

/**
 * 响应式流转换映射器
 * @param source 每次映射都返回的可观察对象
 */
class ObservableSwitchMapper<T, R>(
    private val source: h_2<out T>

) : f_2<Unit, k_2<out T>> {
    
    /**
     * The input is ignored, and every mapping returns the same source.
     */
    override fun d(it: Unit): k_2<out T> {
        return source
    }
}
