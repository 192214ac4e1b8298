/*
 * Extension functions convert between the app's models. Lyrics JSON becomes LyricsData,
 * LyricsAdditionalCache and LyricsMediaProvider rows, and Audio converts to and from browser
 * items, queue entries, stored LyricsAudio records and track metadata. Converters whose input may
 * lack required text return null, so callers must handle that. Stored records keep URIs as strings
 * and covers or icons as image names or ids, so the reverse converters parse URIs and take an
 * already loaded Bitmap as a parameter.
 */
package app.storage

import android.graphics.Bitmap
import android.net.Uri
import app.lyrics.json.LyricsDataJson
import app.lyrics.json.LyricsMediaProviderJson
import app.lyrics.query.LyricsAdditionalCache
import app.lyrics.query.LyricsApplicationInfo
import app.lyrics.query.LyricsAudio
import app.lyrics.query.LyricsCache
import app.lyrics.query.LyricsCurrent
import app.lyrics.query.LyricsEntry
import app.lyrics.query.LyricsEntryImpl
import app.lyrics.query.LyricsMediaProvider
import app.media.browser2.TrackMetadata
import app.player.AppInfo
import app.player.Folder
import app.player.LyricsData
import com.quavotro.data.model.Audio
import com.quavotro.data.model.HistoryItem
import com.quavotro.data.model.database.LyricsType
import com.quavotro.search.tag.LyricsEncData
import com.quavotro.utils.StringUtils
import com.evlato.metadata.data.model.BrowserItem
import com.evlato.metadata.data.model.FolderBrowserItem
import com.evlato.metadata.data.model.QueueBrowserItem
import com.evlato.metadata.data.model.TrackBrowserItem

// ---- tiny helpers (private) -------------------------------------------------

private fun String?.urlOrNull(): Uri? = this?.let { Uri.parse(it) }

/**
 * Null and empty lyrics both count as absent; whitespace-only text still passes here.
 */
private fun LyricsDataJson.hasLyricsText(): Boolean = !lyrics.isNullOrEmpty()

/**
 * A provider is usable only when both its name and URL are non-empty; start may still be missing.
 */
private fun LyricsMediaProviderJson.isCompleteEntry(): Boolean =
    !provider.isNullOrEmpty() && !url.isNullOrEmpty()


// ---- LyricsDataJson -> LyricsData ------------------------------------------

/** Converts to LyricsData only when lyrics text exists. */
fun LyricsDataJson.toLyricsData(): LyricsData? =
    if (hasLyricsText())
        /**
         * hasLyricsText has already excluded null, so the assertion holds; the JSON's search key
         * becomes the query, and id and type are fixed.
         */
        LyricsData(id = 0, lyrics = lyrics!!, query = getSearchKey(), type = LyricsType.TYPE_QUAVOTRO)
    else null

// ---- Folder -> List --------------------------------------------

fun Folder.toList(): List<Any> =
    this.subfolders + audios

// ---- BrowserItem -> Audio --------------------------------------------

fun BrowserItem.toAudio(): Audio {
    // A numeric description holds the duration, anything else is kept as notes.
    val isNumericDescription = description != null && StringUtils.isValidSeconds(description.toString())
    // Subtype-only fields come through safe casts: path only from a FolderBrowserItem, musicUri
    // only from a TrackBrowserItem, queueId only from a QueueBrowserItem, otherwise null. If
    // isValidSeconds accepts a description such as "215", durationSec becomes 215 and description
    // null; otherwise duration is 0 and the text is kept.
    return Audio(
        path = (this as? FolderBrowserItem)?.mediaId,
        title = title?.toString(),
        artist = subtitle?.toString(),
        album = null,
        year = 0,
        durationSec = if (isNumericDescription) description.toString().toLong() else 0L,
        coverUri = this.coverUri,
        cover = bitmap,
        musicUri = (this as? TrackBrowserItem)?.mediaUri,
        queueId = (this as? QueueBrowserItem)?.queueId,
        description = if (isNumericDescription) null else description?.toString()
    )
}


// ---- Audio -> BrowserItem --------------------------------------------

fun Audio.toBrowserItem(): BrowserItem {
    // The duration is written as text, the form BrowserItem.toAudio reads back as seconds; Audio's
    // own description is not carried over.
    val description = durationSec.toString()
    // A null path becomes an empty string, so mediaId is never null.
    val path: String = path?.toString() ?: ""
    // An Audio with a queueId becomes a QueueBrowserItem that keeps it; otherwise a
    // TrackBrowserItem with the same remaining fields.
    return if (queueId != null)
        QueueBrowserItem(
            mediaUri = musicUri,
            queueId = queueId,
            mediaId = path,
            coverUri = coverUri,
            bitmap = cover,
            title = title,
            subtitle = artist,
            description = description
        ) else
        TrackBrowserItem(
            mediaUri = musicUri,
            mediaId = path,
            coverUri = coverUri,
            bitmap = cover,
            title = title,
            subtitle = artist,
            description = description
        )

}

// ---- Audio -> PlayerQueue --------------------------------------------

fun Audio.toPlayerNoShuffleQueue(): LyricsEntryImpl =
    LyricsEntryImpl(
        0L,
        path = path?.toString(),
        title = title,
        artist = artist,
        album = album,
        year = year,
        duration = durationSec,
        coverUri = coverUri,
        musicUri = musicUri
    )

// ---- LyricsEntry/LyricsAudio -> Audio, Audio -> PlayerQueue ----------------

fun LyricsEntry.toAudio(): Audio =
    Audio(
        path = path,
        title = title,
        artist = artist,
        album = album,
        durationSec = duration,
        year = year,
        coverUri = coverUri,
        musicUri = musicUri
    )


/**
 * Inverse of toLyricsAudio: string URIs are parsed back, null staying null, and the stored cover
 * id is replaced by the caller's Bitmap.
 */
fun LyricsAudio.toAudio(cover: Bitmap?): Audio =
    Audio(
        path = path,
        year = year,
        title = title,
        artist = artist,
        album = album,
        durationSec = duration,
        cover = cover,
        coverUri = coverUri.urlOrNull(),
        musicUri = musicUri.urlOrNull(),
        queueId = queueId,
    )


/**
 * Same fields as toPlayerNoShuffleQueue, but builds a LyricsEntry; the first argument is fixed at
 * 0L.
 */
fun Audio.toPlayerQueue(): LyricsEntry =
    LyricsEntry(
        0L,
        path = path?.toString(),
        title = title,
        artist = artist,
        album = album,
        duration = durationSec,
        year = year,
        coverUri = coverUri,
        musicUri = musicUri
    )

// ----- TrackMetadata-> Audio --------------------------

fun TrackMetadata.toAudio(): Audio = Audio(
    path = mediaId,
    title = title,
    artist = artist,
    album = album,
    coverUri = coverUri,
    musicUri = null,
    cover = cover,
    durationSec = durationSec,
    year = year.toInt()
)

// ---- AppInfo - LyricsApplicationInfo ----------------------------------

fun AppInfo.toLyricsApplicationInfo(imageName: String): LyricsApplicationInfo =
    LyricsApplicationInfo(
        id = 0,
        packageName = packageName,
        icon = imageName,
        name = name
    )

/**
 * toLyricsApplicationInfo keeps only an image name for the icon, so the caller supplies the loaded
 * Bitmap here.
 */
fun LyricsApplicationInfo.toApplicationInfo(
    icon: Bitmap?
): AppInfo = AppInfo(
    packageName = packageName,
    name = name,
    icon = icon
)

// ---- Audio - LyricsAudio ----------------------------------------------

fun Audio.toLyricsAudio(audioId: Long, imageId: String?): LyricsAudio = LyricsAudio(
    id = audioId,
    path = path?.toString(),
    title = title,
    artist = artist,
    album = album,
    year = year,
    duration = durationSec,
    coverUri = coverUri?.toString(),
    musicUri = musicUri?.toString(),
    cover = imageId,
    queueId = queueId
)


// ---- LyricsDataJson -> LyricsAdditionalCache ---------------------------------

fun LyricsDataJson.toLyricsAdditionCache(): LyricsAdditionalCache =
    LyricsAdditionalCache(
        description = getSearchKey(),
        trackImage = trackCover?.image,
        trackThumbnail = trackCover?.thumbnail,
        albumImage = albumCover?.image,
        albumThumbnail = albumCover?.thumbnail
    )

// ---- LyricsDataJson -> LyricsMediaProvider ----------------------------------

fun LyricsMediaProviderJson.toLyricsMediaProvider(
    cacheId: Long
): LyricsMediaProvider? =
    if (isCompleteEntry())
        /**
         * provider and url are non-null after isCompleteEntry; a missing start defaults to 0, and
         * each row points at cacheId.
         */
        LyricsMediaProvider(
            name = provider!!,
            url = url!!,
            start = start ?: 0,
            lyricsAdditionalCacheId = cacheId
        ) else null

/**
 * Incomplete entries are skipped, so three providers with one lacking a URL give two rows; a null
 * list gives null, not an empty list.
 */
fun LyricsDataJson.toLyricsMediaProviders(
    cacheId: Long
): List<LyricsMediaProvider>? =
    mediaProviders?.mapNotNull { it.toLyricsMediaProvider(cacheId) }

// ---- LyricsEncData -> LyricsData ----------------------------------------------

fun LyricsEncData.toLyricsData(query: String): LyricsData? =
    if (!lyrics.isNullOrBlank())
        /**
         * Uses isNullOrBlank, so whitespace-only lyrics are rejected here, unlike
         * LyricsDataJson.toLyricsData.
         */
        LyricsData(lyrics = lyrics!!, query = query, type = LyricsType.TYPE_TAG) else null

/**
 * Arguments go by position, so this relies on LyricsData's constructor order of id, lyrics, query
 * text and type.
 */
fun LyricsCurrent.toLyricsData(): LyricsData =
    LyricsData(id, lyrics, description, type)



// ---- LyricsCache -> LyricsData ----------------------------------

fun LyricsCache.toLyricsData(type: LyricsType): LyricsData =
    LyricsData(
        id = id,
        lyrics = lyrics ?: "",
        query = description ?: "",
        type = type
    )


// ---- LyricsData -> LyricsCache ------------------------------------------

fun LyricsData.toLyricsCache(): LyricsCache = LyricsCache(
    lyrics = lyrics,
    description = query
)

/**
 * History entries become TYPE_CACHE lyrics with id 0, keeping query and text.
 */
fun HistoryItem.toLyricsData(): LyricsData = LyricsData(
    id = 0,
    query = query,
    lyrics = lyrics,
    type = LyricsType.TYPE_CACHE
)
