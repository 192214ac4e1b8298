/*
 * Converts media items, queue items, stored list entries and track metadata between the platform
 * and support-library media types and the app's own models. Browser and queue items from either
 * API are sorted into track, folder, queue or plain items by playability, browsability, queue id
 * and whether a media id is present. List entries and browser items convert in both directions,
 * but not every field survives the trip. Metadata from either API becomes a TrackMetadata, with
 * the artist prefix removed from the title and artwork dropped when a marker is set. That
 * TrackMetadata can then become a TrackInfo for a given package. The functions hold no state and
 * can be called in any order.
 */
package app.media.browser2

import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.media.MediaMetadata
import android.media.browse.MediaBrowser
import android.media.session.MediaSession
import android.net.Uri
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import app.media.connection.Defaults
import app.track.model.TrackEntry
import app.track.model.TrackInfo
import com.evlato.metadata.data.model.BrowserItem
import com.evlato.metadata.data.model.FolderBrowserItem
import com.evlato.metadata.data.model.MediaBrowserInfo
import com.evlato.metadata.data.model.QueueBrowserItem
import com.evlato.metadata.data.model.TrackBrowserItem

/**
 * Strips the prefix only when both values are non-blank and the title starts with "artist - ". For
 * example, artist "A" and title "A - Song" give "Song", while title "Song" is returned unchanged.
 * A null title gives an empty string. substringAfter cuts at the first match, and here that is the
 * prefix at index 0.
 */
fun stripArtistPrefix(artist: String?, title: String?): String {
    return if (!artist.isNullOrBlank() && !title.isNullOrBlank() && title.startsWith("$artist - ")) {
        title.substringAfter("$artist - ")
    } else {
        title ?: ""
    }
}

/**
 * Playability is tested first, so an item that is both playable and browsable becomes a track. An
 * item with no media id always falls through to a plain BrowserItem, whatever its flags. Platform
 * items never carry a media URI here, so a track's mediaUri is always null.
 */
fun MediaBrowser.MediaItem.toBrowserItem(): BrowserItem {
    val desc = description
    return if (isPlayable && desc.mediaId != null) {
        TrackBrowserItem(
            mediaUri = null,
            mediaId = desc.mediaId!!,
            coverUri = desc.iconUri,
            bitmap = desc.iconBitmap,
            title = desc.title, 
            subtitle = desc.subtitle,
            description = desc.description
        )
    } else if (isBrowsable && desc.mediaId != null) {
        FolderBrowserItem(
            mediaId = desc.mediaId!!,
            coverUri = desc.iconUri,
            bitmap = desc.iconBitmap,
            title = desc.title, 
            subtitle = desc.subtitle,
            description = desc.description
        )
    } else {
        BrowserItem(
            coverUri = desc.iconUri,
            bitmap = desc.iconBitmap,
            title = desc.title, 
            subtitle = desc.subtitle,
            description = desc.description
        )
    }
}

/**
 * Unlike the platform version, a playable item qualifies as a track with only a media URI. In that
 * case its mediaId becomes an empty string. Folders still require a media id.
 */
fun MediaBrowserCompat.MediaItem.toBrowserItemCompat(): BrowserItem {
    val desc = description
    return if (isPlayable && (desc.mediaId != null || desc.mediaUri != null)) {
        TrackBrowserItem(
            mediaUri = desc.mediaUri,
            mediaId = desc.mediaId ?: "",
            coverUri = desc.iconUri,
            bitmap = desc.iconBitmap,
            title = desc.title, 
            subtitle = desc.subtitle,
            description = desc.description
        )
    } else if (isBrowsable && desc.mediaId != null) {
        FolderBrowserItem(
            mediaId = desc.mediaId!!,
            coverUri = desc.iconUri,
            bitmap = desc.iconBitmap,
            title = desc.title, 
            subtitle = desc.subtitle,
            description = desc.description
        )
    } else {
        BrowserItem(
            coverUri = desc.iconUri,
            bitmap = desc.iconBitmap,
            title = desc.title, 
            subtitle = desc.subtitle,
            description = desc.description
        )
    }
}

/**
 * Every platform queue item becomes a QueueBrowserItem, with no media URI; a missing media id
 * becomes an empty string.
 */
fun MediaSession.QueueItem.toQueueBrowserItem(): QueueBrowserItem {
    val desc = description
    return QueueBrowserItem(
        mediaUri = null,
        queueId = queueId,
        mediaId = desc.mediaId ?: "",
        coverUri = desc.iconUri,
        bitmap = desc.iconBitmap,
        title = desc.title,
        subtitle = desc.subtitle,
        description = desc.description
    )
}

fun MediaSessionCompat.QueueItem.toQueueBrowserItemCompat(): TrackBrowserItem {
    val desc = description
    val mediaId = desc.mediaId ?: ""
    // A queue id of exactly Long.MIN_VALUE yields a plain TrackBrowserItem with no queue id. Any
    // other id, negatives included, yields a QueueBrowserItem, which the declared return type
    // requires to be a TrackBrowserItem.
    return if (queueId == Long.MIN_VALUE) {
        TrackBrowserItem(
            mediaId = mediaId,
            mediaUri = null,
            coverUri = desc.iconUri,
            bitmap = desc.iconBitmap,
            title = desc.title,
            subtitle = desc.subtitle,
            description = desc.description
        )
    } else {
        QueueBrowserItem(
            mediaUri = null,
            queueId = queueId,
            mediaId = mediaId,
            coverUri = desc.iconUri,
            bitmap = desc.iconBitmap,
            title = desc.title,
            subtitle = desc.subtitle,
            description = desc.description
        )
    }
}

/**
 * Entries are checked in this order: a non-null queue id, then a media id with isTrack set, then a
 * media id alone, and otherwise a plain item. Bitmaps are never rebuilt, so every result has a
 * null bitmap; the stored strings are parsed back into Uri values.
 */
fun List<TrackEntry>.toBrowserItems(): List<BrowserItem> {
    return map { item ->
        val mediaUri = item.mediaUri?.let { Uri.parse(it) }
        val iconUri = item.coverUri
        val iconUriParsed = iconUri?.let { Uri.parse(it) }
        val title = item.title
        val subtitle = item.subtitle
        val description = item.description
        val queueItemId = item.queueId
        val mediaId = item.mediaId
        
        // A queue id wins even when mediaId is null; in that case the item gets an empty media id.
        if (queueItemId != null) {
            QueueBrowserItem(
                mediaUri = mediaUri,
                queueId = queueItemId,
                mediaId = mediaId ?: "",
                coverUri = iconUriParsed, bitmap = null,
                title = title, subtitle = subtitle, description = description
            )
        } else if (mediaId != null && item.isTrack) {
            TrackBrowserItem(
                mediaUri = mediaUri, mediaId = mediaId,
                coverUri = iconUriParsed, bitmap = null,
                title = title, subtitle = subtitle, description = description
            )
        } else if (mediaId != null) {
            FolderBrowserItem(
                mediaId = mediaId,
                coverUri = iconUriParsed, bitmap = null,
                title = title, subtitle = subtitle, description = description
            )
        } else {
            BrowserItem(
                coverUri = iconUriParsed, bitmap = null,
                title = title, subtitle = subtitle, description = description
            )
        }
    }
}

/**
 * Each item is flattened into an entry tagged with packageName and with instanceId as its
 * listType. isTrack is true for TrackBrowserItem and its subtypes, queue items included. mediaId
 * is taken only from FolderBrowserItem, so tracks are stored with a null media id. Read back
 * through toBrowserItems, a track entry without a queue id therefore becomes a plain BrowserItem.
 */
fun List<BrowserItem>.toWidgetListData(packageName: String, instanceId: Int): List<TrackEntry> {
    return map { item ->
        val queueId = (item as? QueueBrowserItem)?.queueId
        val playable = item is TrackBrowserItem
        val uriStr = (item as? TrackBrowserItem)?.mediaUri?.toString()
        val iconUriStr = item.coverUri?.toString()
        val mediaIdStr = (item as? FolderBrowserItem)?.mediaId
        val title = item.title?.toString()
        val subtitle = item.subtitle?.toString()
        val description = item.description?.toString()
        
        TrackEntry(
            queueId = queueId,
            packageName = packageName,
            isTrack = playable,
            coverUri = iconUriStr,
            mediaUri = uriStr,
            mediaId = mediaIdStr,
            title = title,
            subtitle = subtitle,
            description = description,
            listType = instanceId
        )
    }
}

/**
 * Service info is used when present, otherwise activity info. The result is null when neither
 * exists or when the package or component name is missing. The label and icon come from the owning
 * application through PackageManager.
 */
fun ResolveInfo.toMediaBrowserInfo(packageManager: PackageManager): MediaBrowserInfo? {
    val info = serviceInfo ?: activityInfo
    val packageName = info?.packageName
    val serviceName = info?.name
    return if (info == null || packageName == null || serviceName == null) {
        null
    } else {
        val appName = packageManager.getApplicationLabel(info.applicationInfo).toString()
        val appIcon = packageManager.getApplicationIcon(info.applicationInfo)
        MediaBrowserInfo(
            appName = appName,
            packageName = packageName,
            serviceName = serviceName,
            icon = appIcon
        )
    }
}

/**
 * Missing numeric keys read as 0 through getLong. For example, a duration of 125999 ms becomes 125
 * seconds, because integer division truncates.
 */
@SuppressLint("WrongConstant")
fun MediaMetadata.toTrackMetadata(): TrackMetadata {
    val mId = getString(MediaMetadata.METADATA_KEY_MEDIA_ID)
    val artStr = getString(MediaMetadata.METADATA_KEY_ARTIST)
    val titleStr = stripArtistPrefix(artStr, getString(MediaMetadata.METADATA_KEY_TITLE))
    
    // Artwork is skipped when the cover marker equals the default cover id
    val (art, artUri) = if(getLong("com.evlato.metadata.cover_default") != Defaults.ONE) {
        // The album-art bitmap is preferred over the general art bitmap, and the art URI over the
        // album-art URI. A blank URI string yields a null Uri instead of an empty one.
        val art = getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART) ?: getBitmap(MediaMetadata.METADATA_KEY_ART)
        var artUri = getString(MediaMetadata.METADATA_KEY_ART_URI) ?: getString(MediaMetadata.METADATA_KEY_ALBUM_ART_URI)
        val artUriParsed = if(artUri.isNullOrBlank()) null else Uri.parse(artUri)
        Pair(art, artUriParsed)
    } else {
        null to null
    }

    return TrackMetadata(
        mediaId = mId,
        title = titleStr,
        artist = artStr,
        album = getString(MediaMetadata.METADATA_KEY_ALBUM),
        genre = getString(MediaMetadata.METADATA_KEY_GENRE),
        year = getLong(MediaMetadata.METADATA_KEY_YEAR),
        trackIndex = getLong(MediaMetadata.METADATA_KEY_TRACK_NUMBER),
        trackCount = getLong(MediaMetadata.METADATA_KEY_NUM_TRACKS),
        durationSec = getLong(MediaMetadata.METADATA_KEY_DURATION) / 1000,
        cover = art,
        coverUri = artUri
    )
}

/**
 * Mirrors the platform conversion for the support-library object, looking values up with the
 * platform key constants. Absent numeric values come back as 0, and the duration is truncated to
 * whole seconds.
 */
fun MediaMetadataCompat.toTrackMetadataCompat(): TrackMetadata {
    val mId = getString(MediaMetadata.METADATA_KEY_MEDIA_ID)
    val artStr = getString(MediaMetadata.METADATA_KEY_ARTIST)
    val titleStr = stripArtistPrefix(artStr, getString(MediaMetadata.METADATA_KEY_TITLE))
    
    // Artwork is skipped when the cover marker equals the default cover id
    val (art, artUri) = if(getLong("com.evlato.metadata.cover_default") != Defaults.ONE) {
        val art = getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART) ?: getBitmap(MediaMetadata.METADATA_KEY_ART)
        var artUri = getString(MediaMetadata.METADATA_KEY_ART_URI) ?: getString(MediaMetadata.METADATA_KEY_ALBUM_ART_URI)
        val artUriParsed = if(artUri.isNullOrBlank()) null else Uri.parse(artUri)
        Pair(art, artUriParsed)
    } else {
        null to null
    }

    return TrackMetadata(
        mediaId = mId,
        title = titleStr,
        artist = artStr,
        album = getString(MediaMetadata.METADATA_KEY_ALBUM),
        genre = getString(MediaMetadata.METADATA_KEY_GENRE),
        year = getLong(MediaMetadata.METADATA_KEY_YEAR),
        trackIndex = getLong(MediaMetadata.METADATA_KEY_TRACK_NUMBER),
        trackCount = getLong(MediaMetadata.METADATA_KEY_NUM_TRACKS),
        durationSec = getLong(MediaMetadata.METADATA_KEY_DURATION) / 1000,
        cover = art,
        coverUri = artUri
    )
}

/**
 * Artwork is not carried over. The cover URI comes from the caller, not from the metadata.
 */
fun TrackMetadata.toPlayerMetadata(packageName: String, coverUriString: String?): TrackInfo {
    // Fields are copied one to one, and the duration stays in seconds.
    return TrackInfo(
        packageName = packageName,
        mediaId = mediaId,
        title = title,
        artist = artist,
        album = album,
        genre = genre,
        year = year,
        index = trackIndex,
        count = trackCount,
        duration = durationSec,
        coverUri = coverUriString
    )
}
