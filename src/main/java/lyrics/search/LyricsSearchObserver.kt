package lyrics.search

import com.quavotro.search.LyricsManager
import io.reactivex.functions.Consumer

/**
 * 歌词搜索结果观察者
 * @param manager 歌词管理器实例
 * @param callback 收到结果后的回调函数
 */
class LyricsSearchObserver<T> (
    private val manager: LyricsManager, private val callback: () -> String
) : Consumer<T> {

    /**
     * 接收结果并触发回调
     * @param value 接收到的数据
     */
    override fun accept(value: T) {
        // The received value is ignored. Every result makes the same call with manager and
        // callback.
        LyricsManager.logMessage(manager, callback)
    }
}
