package app.data.queue

import app.lyrics.query.LyricsAdditionalCache
import app.lyrics.query.LyricsApplicationInfo
import app.lyrics.query.LyricsAudio
import app.lyrics.query.LyricsCache
import app.lyrics.query.LyricsCurrent
import app.lyrics.query.LyricsMediaProvider
import app.lyrics.query.LyricsQuery
import app.lyrics.query.LyricsQueryCache
import com.quavotro.data.model.database.LyricsType

abstract class LyricsCacheDao {
    abstract fun insertQueryCache(mediaProvider: LyricsApplicationInfo?): Long

    /**
     * 批量插入媒体提供商记录
     * @param mediaProviders 媒体提供商实体列表
     */
    abstract fun insertAllQueries(mediaProviders: List<LyricsMediaProvider>)

    /**
     * 根据键值查找歌词查询元数据
     * @param key 唯一标识键
     * @return 匹配的查询元数据，未找到返回null
     */
    abstract fun findEntryByKey(key: String?): LyricsQuery?

    abstract fun insertCacheEntry(cacheEntity: LyricsQuery): Long

    abstract fun updateCacheEntry(cacheEntity: LyricsQuery)

    abstract fun deleteByKey(key: String?)

    /**
     * 根据ID和类型删除相关的查询缓存记录
     * @param id 关联的ID
     * @param type 歌词类型
     */
    abstract fun deleteByIdAndType(id: Long, type: LyricsType?)

    abstract fun findAllByKey(key: String?): List<LyricsMediaProvider>

    abstract fun getAdditionalCaches(): List<LyricsQuery>

    abstract fun findItemsById(id: Long): List<LyricsCache>

    abstract fun findLyricsById(id: Long): LyricsAudio?

    abstract fun findLyricsByIds(ids: List<Long>): List<LyricsCache>

    abstract fun findLyricsByKey(key: String?): LyricsCache?

    abstract fun insertLyrics(data: LyricsAudio?): Long

    abstract fun insertLyricsItem(data: LyricsCache?): Long

    abstract fun findQueryCacheById(id: Long): LyricsApplicationInfo?

    abstract fun findQueryCacheByKey(key: String?): LyricsApplicationInfo?

    abstract fun findQueryCacheListByType(qid: String?, type: LyricsType?): List<LyricsQueryCache>

    /**
     * 查询歌词元数据
     * @param id 当前歌词元数据ID
     * @return 匹配的当前歌词元数据，未找到返回null
     */
    abstract fun findTagById(id: Long): LyricsCurrent?
    /**
     * 根据键值查找歌词元数据
     * @param key 唯一标识键
     * @return 匹配的歌词元数据，未找到返回null
     */
    abstract fun findTagByKey(key: String?): LyricsCurrent?

    /**
     * 插入新的歌词元数据记录
     * @param tagEntity 歌词元数据实体
     * @return 新记录的行ID
     */
    abstract fun insertTag(tagEntity: LyricsCurrent?): Long

    /**
     * 更新歌词元数据记录
     * @param tagEntity 歌词元数据实体
     */
    abstract fun updateTag(tagEntity: LyricsCurrent?)

    open fun saveAdditionalCache(lyricsAdditionalCache: LyricsAdditionalCache) {
        // The old entry for this description key is removed before the insert, so the key is left
        // with a single record.
        deleteByKey(lyricsAdditionalCache.description)
        // The new row ID is written back onto the entity that was passed in.
        lyricsAdditionalCache.id = insertAdditionalCache(lyricsAdditionalCache)
    }
    open fun saveQueryCache(qid: Long, type: LyricsType, lyricsQueryCacheList: List<LyricsQueryCache>) {
        // Every row for this qid and type is deleted first, so the given list becomes the complete
        // set. An empty list leaves no rows.
        deleteByIdAndType(qid, type)
        insertQueryCacheList(lyricsQueryCacheList)
    }

    /**
     * 查询附加信息缓存
     * @param key 唯一标识键
     * @return 匹配的附加信息缓存，未找到返回null
     */
    abstract fun findAdditionalCache(key: String?): LyricsAdditionalCache?

    /**
     * 插入新的附加信息缓存记录
     * @param cacheEntity 附加信息缓存实体
     * @return 新记录的行ID
     */
    abstract fun insertAdditionalCache(cacheEntity: LyricsAdditionalCache?): Long

    /**
     * Called by saveQueryCache only after the old rows for the same qid and type have been
     * deleted.
     */
    abstract fun insertQueryCacheList(list: List<LyricsQueryCache>)

    abstract fun updateKeyValue(key: String, value: String)
}
