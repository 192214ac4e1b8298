/*
 * Defers a database read of lyrics sources for the item's query into an Observable; nothing runs
 * until it is subscribed.
 */
package app.data.queue

import com.quavotro.App
import com.quavotro.data.model.HistoryItem
import io.reactivex.Observable

/**
 * 加载并关联特定查询的提供商信息
 *
 * @receiver HistoryItem 引用其关联的查询参数以获取提供商
 *
 * @return 可观察对象，操作完成后发射 Unit（操作产生副作用无返回数据）
 */
internal fun HistoryItem.loadProviders(): Observable<Unit> =
    Observable.fromCallable {
        providers = App.database.getLyricsSources(query)
    }
