/*
 * Declares a lyrics cache data-access layer: abstract lookups by string key or numeric id, inserts
 * that return new row ids, and updates, plus two open save helpers built on them. Both helpers
 * replace rather than append: they first delete the existing rows that match the incoming data,
 * then insert. This means the old rows are gone before the new ones are written. Subclasses supply
 * every abstract query, and the helpers only fix the order of calls.
 */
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
    abstract fun insertApplicationInfo(applicationInfo: LyricsApplicationInfo?): Long

    /**
     * 批量插入媒体提供商记录
     * @param mediaProviders 媒体提供商实体列表
     */
    abstract fun insertMediaProviders(mediaProviders: List<LyricsMediaProvider>)

    /**
     * 根据键值查找歌词查询元数据
     * @param key 唯一标识键
     * @return 匹配的查询元数据，未找到返回null
     */
    abstract fun findQueryByKey(key: String?): LyricsQuery?

    abstract fun insertQuery(query: LyricsQuery): Long

    abstract fun updateQuery(query: LyricsQuery)

    abstract fun deleteAdditionalCacheByKey(key: String?)

    /**
     * 根据ID和类型删除相关的查询缓存记录
     * @param id 关联的ID
     * @param type 歌词类型
     */
    abstract fun deleteQueryCaches(id: Long, type: LyricsType?)

    abstract fun findMediaProvidersByKey(key: String?): List<LyricsMediaProvider>

    abstract fun getQueries(): List<LyricsQuery>

    abstract fun findCachesByQueryId(id: Long): List<LyricsCache>

    abstract fun findAudioById(id: Long): LyricsAudio?

    abstract fun findLyricsByIds(ids: List<Long>): List<LyricsCache>

    abstract fun findLyricsByKey(key: String?): LyricsCache?

    abstract fun insertAudio(data: LyricsAudio?): Long

    abstract fun insertLyricsItem(data: LyricsCache?): Long

    abstract fun findApplicationInfoById(id: Long): LyricsApplicationInfo?

    abstract fun findApplicationInfoByKey(key: String?): LyricsApplicationInfo?

    abstract fun findQueryCacheListByType(qid: String?, type: LyricsType?): List<LyricsQueryCache>

    /**
     * 查询歌词元数据
     * @param id 当前歌词元数据ID
     * @return 匹配的当前歌词元数据，未找到返回null
     */
    abstract fun findCurrentById(id: Long): LyricsCurrent?
    /**
     * 根据键值查找歌词元数据
     * @param key 唯一标识键
     * @return 匹配的歌词元数据，未找到返回null
     */
    abstract fun findCurrentByKey(key: String?): LyricsCurrent?

    /**
     * 插入新的歌词元数据记录
     * @param current 歌词元数据实体
     * @return 新记录的行ID
     */
    abstract fun insertCurrent(current: LyricsCurrent?): Long

    /**
     * 更新歌词元数据记录
     * @param current 歌词元数据实体
     */
    abstract fun updateCurrent(current: LyricsCurrent?)

    open fun saveAdditionalCache(lyricsAdditionalCache: LyricsAdditionalCache) {
        // Rows are matched by the entry's description, not its id, so any earlier entry with the
        // same description is removed before the insert below.
        deleteAdditionalCacheByKey(lyricsAdditionalCache.description)
        // The row id returned by the insert is written back into the passed object, so the
        // caller's instance carries the id of the saved row.
        lyricsAdditionalCache.id = insertAdditionalCache(lyricsAdditionalCache)
    }
    open fun saveQueryCache(qid: Long, type: LyricsType, lyricsQueryCacheList: List<LyricsQueryCache>) {
        // Deletion uses only qid and type, and the list's entries are not checked against them; an
        // empty list still clears the old rows and inserts nothing.
        deleteQueryCaches(qid, type)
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

    abstract fun insertQueryCacheList(list: List<LyricsQueryCache>)

    abstract fun updateCurrentLyrics(key: String, lyrics: String)
}
