/*
 * Holds the current play queue and an unshuffled copy as abstract properties; saveQueues clears
 * both stores before assigning the new lists through the subclass's setters.
 */
package app.data.queue

import app.lyrics.query.LyricsEntry
import app.lyrics.query.LyricsEntryImpl

abstract class PlayQueueStore {
    abstract var queue: List<LyricsEntry>
    abstract var noShuffleQueue: List<LyricsEntryImpl>

    protected abstract fun clearNoShuffleQueue()

    /**
     * 清空播放队列
     */
    protected abstract fun clearQueue()

    /**
     * 清空后保存双队列数据
     * @param queue 当前播放队列
     * @param noShuffleQueue 原始顺序队列
     */
    open fun saveQueues(
        queue: List<out LyricsEntry>,
        noShuffleQueue: List<LyricsEntryImpl>
    ) {
        // Both stores are cleared before either property is set.
        clearNoShuffleQueue()
        clearQueue()
        // 保存当前播放队列
        this.queue = queue
        // 保存原始顺序队列
        this.noShuffleQueue = noShuffleQueue
    }
}
