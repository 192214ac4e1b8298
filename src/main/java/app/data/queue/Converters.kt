package app.data.queue

import android.net.Uri
import com.quavotro.data.model.database.LyricsType

/**
 * LyricsType is stored by ordinal. Reordering or inserting constants changes what stored rows
 * mean, and a stored number beyond the current constants throws when read back. A null Uri maps to
 * null in both directions.
 */
internal object Converters {

    /**
     * 将枚举类型转换为其对应的ordinal整型值
     * @param lyricsType 歌词类型枚举对象
     * @return 对应的整型值
     */
    @JvmStatic
    fun toOrdinal(lyricsType: LyricsType): Int = lyricsType.ordinal

    /**
     * 将Uri转换为统一标识符字符串
     * @param uri 需要转换的Uri对象
     * @return Uri的字符串表示
     */
    @JvmStatic
    fun uriToString(uri: Uri?): String? = uri?.toString()

    /**
     * 从整型值恢复枚举对象
     * @param ordinal 枚举对应的整型值
     * @return 对应的歌词类型枚举对象
     */
    @JvmStatic
    fun toLyricsType(ordinal: Int): LyricsType = LyricsType.values()[ordinal]

    /**
     * 从字符串恢复Uri对象
     * @param uriString URI的字符串表示
     * @return 解析得到的Uri对象
     */
    @JvmStatic
    fun parseUri(uriString: String?): Uri? = uriString?.let { Uri.parse(it) }
}
