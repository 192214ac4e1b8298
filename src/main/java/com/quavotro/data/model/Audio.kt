/*
 * Holds one track's metadata and cover, gives display text for it, and passes it between
 * components as a Parcelable. writeToParcel and createFromParcel must keep the same field order.
 * An int flag comes before the optional cover and queueId and tells the reader whether a value
 * follows.
 */
package com.quavotro.data.model

import android.graphics.Bitmap
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.quavotro.utils.ImageUtils
import com.quavotro.utils.StringUtils

data class Audio(
    var path: String?,         // путь к файлу
    var title: String?,        // название
    var artist: String?,       // исполнитель
    var album: String?,        // название альбома
    var year: Int,             // год выпуска
    var durationSec: Long,     // продолжительность
    var coverUri: Uri?,        // ссылка на обложку
    var musicUri: Uri?,        // ссылка на музыкальный файл
    var cover: Bitmap? = null, // обложка картинкой
    val queueId: Long? = null, // идентификатор
    val description: String? = null // описание
) : Parcelable {

    // продолжительность текстом, иначе описание
    fun getDurationText(): String = StringUtils.formatTime(durationSec) ?: description ?: ""

    // название трека и исполнитель через запятую
    fun getTitleWithArtist() =
        if (title == null || artist == null) null else title + "," + artist

    /**
     * Returns the stored cover first, otherwise loads one from coverUri through ImageUtils, and
     * returns null when neither exists. A loaded bitmap is not saved back into cover. The result
     * is non-null only if the callback has run before getBitmapSync returns.
     */
    @Throws(InterruptedException::class)
    fun getCoverSync(size: Int): Bitmap? {
        if (cover != null) return cover // готовая обложка
        coverUri?.let {
            var result: Bitmap? = null
            ImageUtils.getBitmapSync(it, size, { bitmap -> result = bitmap })
            return result
        } // обложка по uri
        return null  // нет обложки
    }

    /**
     * Zero declares no special contents, such as file descriptors, in the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(path)
        parcel.writeString(title)
        parcel.writeString(artist)
        parcel.writeString(album)
        parcel.writeInt(year)
        parcel.writeLong(durationSec)
        parcel.writeParcelable(coverUri, flags)
        parcel.writeParcelable(musicUri, flags)
        // Writes 1 followed by the bitmap, or 0 alone. createFromParcel reads this flag to decide
        // whether a Bitmap follows.
        if (cover != null) {
            parcel.writeInt(1)
            cover!!.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        // Uses the same flag scheme so the reader can tell a null queueId from a present one.
        if (queueId != null) {
            parcel.writeInt(1)
            parcel.writeLong(queueId)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(description)
    }

    /**
     * Must be named CREATOR for Android to find it, and must read the fields in exactly the order
     * writeToParcel writes them.
     */
    companion object CREATOR : Parcelable.Creator<Audio> {
        override fun createFromParcel(parcel: Parcel): Audio {
            return Audio(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readLong(),
                parcel.readParcelable(Audio::class.java.classLoader),
                parcel.readParcelable(Audio::class.java.classLoader),
                if (parcel.readInt() != 0) Bitmap.CREATOR.createFromParcel(parcel) else null,
                if (parcel.readInt() != 0) parcel.readLong() else null,
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<Audio?> {
            return arrayOfNulls(size)
        }
    }
}
