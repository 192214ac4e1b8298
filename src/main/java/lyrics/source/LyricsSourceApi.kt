package lyrics.source

import app.lyrics.json.LyricsDataJson
import io.reactivex.Observable

/**
 * 歌词数据源接口定义
 * 通过搜索关键词查找匹配的歌词信息
 */
interface LyricsSourceApi {

    /**
     * 根据关键词搜索歌词
     *
     * 返回一个可观察的流以支持异步数据的订阅
     *
     * @param keyword 搜索关键词，用于在数据源中查找相关歌词
     * @return 返回可观察对象，发射包含歌词数据的列表。列表中的 LyricsDataJson 对象包含歌词的具体信息
     */
    fun search(keyword: String): Observable<List<LyricsDataJson>>
}
